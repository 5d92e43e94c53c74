package BravoDex;

/** The kinds of statement an operation runs. */
public enum OperationType { SELECT, GETDELETED, INSERT, UPDATE, UPSERT, DELETE }
