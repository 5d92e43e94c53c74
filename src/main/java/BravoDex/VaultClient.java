package BravoDex;

/** The operation's client. */
public class VaultClient {
}
