package BravoDex;

/** The operation's client; nothing calls a member of it. */
public class VaultClient {
}
