package BravoDex;

/** The operation's query translator. */
public class VaultQueryTranslator {
}
