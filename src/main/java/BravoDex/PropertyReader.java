package BravoDex;

/**
 * Reads property values by name.
 */
public interface PropertyReader {

    /**
     * Returns the value of a property for the given api property name.
     * @param apiName Name of the property
     * @return property value
     * @throws VaultException if the property cannot be read
     */
    public PropertyBag getProperty(String apiName) throws VaultException;
}
