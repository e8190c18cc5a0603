package oracle.adf.model.adapter;

/**
 * A data provider that names the data control adapter class which serves it.
 */
public interface DataControlAdaptee
{
    /**
     * @return the fully qualified class name of the adapter for this provider
     */
    String getDataControlAdapterClassName();
}
