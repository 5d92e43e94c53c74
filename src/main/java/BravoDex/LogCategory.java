package BravoDex;

/** What a log line is about. */
public enum LogCategory { SESSION }
