package BravoDex;

/** The operation's query translator; nothing calls a member of it. */
public class VaultQueryTranslator {
}
