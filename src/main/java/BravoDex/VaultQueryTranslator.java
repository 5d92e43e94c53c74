package BravoDex;

/** The operation's query translator; no member of it is called. */
public class VaultQueryTranslator {
}
