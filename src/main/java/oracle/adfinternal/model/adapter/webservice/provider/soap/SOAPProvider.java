package oracle.adfinternal.model.adapter.webservice.provider.soap;

/**
 * The provider that calls a SOAP web service. A SOAP definition names this class (or a subclass)
 * in its Provider attribute; it is loaded by that name and created through its no-arg constructor.
 */
public class SOAPProvider
{
}
