package oracle.adfmf.dc.ws;

import oracle.adfmf.metadata.dcx.rest.RestDefinitionDefinition;
import oracle.adfmf.metadata.dcx.rest.RestSourceDefinition;
import oracle.adfmf.metadata.dcx.soap.SoapDefinitionDefinition;

/**
 * Builds the web service operations of a bean from the service definitions.
 */
public class WebServiceOperationFactory
{
    public static WebServiceOperationFactory getInstance()
    {
        // One factory shared by all callers, created when the class is initialized.
        return instance;
    }

    /**
     * @return the operation of that name on the SOAP service
     */
    public WebServiceTransportLayer createNewWebServiceOp(SoapDefinitionDefinition defDef, String name)
    {
        // Never returns null; the name is not checked against the SOAP definition.
        return new WebServiceTransportLayer(name, defDef);
    }

    /**
     * @return the operation bound to the REST definition whose id is the name, or null when the
     *         source has none
     */
    public WebServiceTransportLayer createNewWebServiceOp(RestSourceDefinition srcDef, String name)
    {
        // srcDef must be non-null; the name serves as the id of the REST definition looked up.
        RestDefinitionDefinition defDef = srcDef.getDefinitionDefinition(name);
        return defDef == null ? null : new WebServiceTransportLayer(name, defDef);
    }

    private static final WebServiceOperationFactory instance = new WebServiceOperationFactory();
}
