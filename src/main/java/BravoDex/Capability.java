package BravoDex;

/** Features a data source may declare. */
public enum Capability { SupportSchemaOnlyQuery }
