package BravoDex;

/** The operation's client; no member of it is called. */
public class VaultClient {
}
