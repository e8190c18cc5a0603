package oracle.adfinternal.model.adapter.url;

/**
 * The definition of a URL (REST) web service data control, as named by a data control
 * configuration's ImplDef attribute.
 */
public class URLDCDefinition
{
}
