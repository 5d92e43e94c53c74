package BravoDex;

/** The kinds of statement. */
public enum OperationType { SELECT, GETDELETED, INSERT, UPDATE, UPSERT, DELETE }
