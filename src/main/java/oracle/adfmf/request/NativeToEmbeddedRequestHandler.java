package oracle.adfmf.request;

import java.lang.reflect.InvocationTargetException;

import oracle.adfmf.framework.contract.adf.application.GenericInvokeRequest;
import oracle.adfmf.framework.event.EventSourceManager;
import oracle.adfmf.framework.contract.adf.application.GenericInvokeRequestHandler;
import oracle.adfmf.framework.exception.UnhandledAdfMessageException;
import oracle.adfmf.framework.message.ApplicationRequestHandler;
import oracle.adfmf.framework.message.SystemRequestHandler;
import oracle.adfmf.framework.message.adf.AdfApplicationRequest;
import oracle.adfmf.framework.message.adf.AdfResponse;
import oracle.adfmf.framework.message.adf.AdfSystemRequest;

/**
 * Answers the requests the native side sends to the embedded side. A system request names one of
 * this class's public static methods (the embedded side's entries for the native side), which is
 * invoked with the request's parameters; an application request is a generic invoke request.
 */
public class NativeToEmbeddedRequestHandler
  implements SystemRequestHandler, ApplicationRequestHandler
{
  public NativeToEmbeddedRequestHandler()
  {
    super();
  }

  /**
   * @return the ready response carrying the invoked method's result
   * @throws UnhandledAdfMessageException when this class has no such entry
   * @throws Exception what the entry threw
   */
  public AdfResponse handle(AdfSystemRequest request)
    throws Exception
  {
    Object result;
    try
    {
      // The method is looked up on this class by the request's method name, so each public static
      // method here is an entry the native side can call.
      result = GenericInvokeRequestHandler.invoke(NativeToEmbeddedRequestHandler.class, request.getMethod(),
                                                  request.getParameters());
    }
    catch (NoSuchMethodException e)
    {
      // An unknown method name becomes an unhandled message that carries the request's reference
      // id and type, so the sender can match the failure to its request.
      throw new UnhandledAdfMessageException(request.getHeader().getReferenceId(), request.getHeader().getType());
    }
    catch (InvocationTargetException e)
    {
      // Rethrows what the entry threw rather than the reflection wrapper. A cause that is an
      // Error, or no cause at all, keeps the wrapper.
      throw (e.getCause() instanceof Exception)? (Exception) e.getCause(): e;
    }
    // The response is built only after a successful invoke; any failure above produces no
    // response.
    AdfResponse response = request.createResponse();
    response.setResult(result);
    response.setResponseReady(true);
    return response;
  }

  /**
   * @return the ready response of the generic invoke request: the method's result, or an error
   * @throws UnhandledAdfMessageException for any other application request
   */
  public AdfResponse handle(AdfApplicationRequest request)
  {
    // Only generic invoke requests are answered here; every other application request reaches the
    // unhandled exception below.
    if (request instanceof GenericInvokeRequest)
    {
      // the invocation runs here, in the embedded VM
      return new GenericInvokeRequestHandler((GenericInvokeRequest) request)
      {
      }.process(this);
    }
    throw new UnhandledAdfMessageException(request.getHeader().getReferenceId(), request.getHeader().getType());
  }

  /**
   * The application is opened with a URL: it goes to the application's listeners of
   * EventSourceManager.OPEN_URL_EVENT_SOURCE.
   *
   * @param applicationState the application state given with it (1 while it is being started)
   */
  public static void onOpenURL(String url, int applicationState)
  {
    EventSourceManager.broadcast(EventSourceManager.OPEN_URL_EVENT_SOURCE, url, applicationState);
  }
}
