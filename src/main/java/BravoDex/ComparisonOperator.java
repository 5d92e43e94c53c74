package BravoDex;

/** The operators of a WHERE condition. */
public enum ComparisonOperator { EQUAL, NOT_EQUAL, SMALLER_EQUAL, SMALLER, BIGGER_EQUAL, BIGGER, IN, LIKE }
