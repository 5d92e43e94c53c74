package BravoDex;

/** Where an error came from. */
public enum ErrorCategory { HTTP, SQL }
