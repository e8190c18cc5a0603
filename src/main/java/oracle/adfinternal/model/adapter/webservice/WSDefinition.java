package oracle.adfinternal.model.adapter.webservice;

/**
 * The definition of a SOAP web service data control. A data control configuration names this
 * class (or a subclass) in its ImplDef attribute to mark the data control as SOAP; it is loaded by
 * that name.
 */
public class WSDefinition
{
}
