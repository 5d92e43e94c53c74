package BravoDex;

/** Features a data source may declare in its settings. */
public enum Capability { SupportSchemaOnlyQuery }
