package oracle.adfmf.amx.event;

/**
 * Asks a data control for more rows of the collection under a provider key.
 */
public class RangeChangeEvent
{
    /**
     * @param providerKey the key of the collection
     * @param keyAttribute the attribute that keys its rows
     * @param dataExhausted true when the collection has no more rows to give
     */
    public RangeChangeEvent(String providerKey, String keyAttribute, boolean dataExhausted)
    {
        this.providerKey = providerKey;
        this.keyAttribute = keyAttribute;
        this.dataExhausted = dataExhausted;
    }

    public String getProviderKey()
    {
        return providerKey;
    }

    public String getKeyAttribute()
    {
        return keyAttribute;
    }

    public boolean isDataExhausted()
    {
        return dataExhausted;
    }

    /**
     * All fields are final, so an event cannot change after construction and can be shared between
     * threads once published.
     */
    private final String providerKey;
    private final String keyAttribute;
    private final boolean dataExhausted;
}
