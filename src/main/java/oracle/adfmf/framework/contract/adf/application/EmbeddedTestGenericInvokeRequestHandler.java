package oracle.adfmf.framework.contract.adf.application;

/**
 * Answers, in this VM, a generic invoke request sent to the native side when the simulator echoes
 * messages: the method is invoked here as the embedded side would invoke it.
 */
public class EmbeddedTestGenericInvokeRequestHandler
  extends GenericInvokeRequestHandler
{
  /**
   * Adds no behaviour: process and invoke of the base class do all the work.
   */
  public EmbeddedTestGenericInvokeRequestHandler(GenericInvokeRequest request)
  {
    super(request);
  }
}
