package oracle.adfmf.dc.ws;

import oracle.adfmf.dc.JavaBeanOperation;
import oracle.adfmf.metadata.dcx.DefinitionDefinition;

/**
 * An operation of a web service, bound to the definition (SOAP or REST) that says how the service
 * is called.
 */
public class WebServiceTransportLayer extends JavaBeanOperation
{
    public WebServiceTransportLayer(String name, DefinitionDefinition definition)
    {
        super(name);
        // Fixed at construction; the factory passes either a SOAP or a REST definition here.
        this.definition = definition;
    }

    public DefinitionDefinition getDefinition()
    {
        return definition;
    }

    private final DefinitionDefinition definition;
}
