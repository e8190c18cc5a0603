package oracle.adfmf.framework.contract.adf.application;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.logging.Level;

import oracle.adfmf.framework.contract.adf.AdfMessageHandlerFactory;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.message.adf.AdfResponse;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Runs a generic invoke request: the named class is loaded through the application class loader
 * and its public static method of that name taking the request's arguments is invoked.
 */
public abstract class GenericInvokeRequestHandler
{
  protected GenericInvokeRequestHandler(GenericInvokeRequest request)
  {
    this.request = request;
  }

  /**
   * Invokes the request's method.
   *
   * @param ctx the context the request arrived in; the invocation does not depend on it
   * @return a response ready to be sent: the method's result, or an error response carrying what
   *         the method (or finding it) threw
   */
  public AdfResponse process(Object ctx)
  {
    AdfResponse response;
    try
    {
      // Loading the class, finding the method and running it may each fail; every failure lands in
      // the catch below and becomes an error response.
      Object result = invoke(Utility.loadClass(request.getClassName()), request.getMethod(), request.getParameters());
      response = request.createResponse();
      response.setResult(result);
    }
    catch (Throwable t)
    {
      // Reflection wraps what the method threw; unwrapping reports the method's own exception
      // rather than the wrapper.
      Throwable cause = (t instanceof InvocationTargetException) ? t.getCause() : t;
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        Trace.log(Utility.FrameworkLogger, Level.FINE, GenericInvokeRequestHandler.class, "process",
                  "Generic invoke request {0} failed: {1}", new Object[] { request, cause });
      }
      // An AdfException keeps its severity and message; anything else is wrapped with severity
      // ERROR.
      response =
          AdfMessageHandlerFactory.getErrorResponse(request, (cause instanceof AdfException)? (AdfException) cause: new AdfException(cause));
    }
    // Marked ready on both paths, so the caller can send it as it is.
    response.setResponseReady(true);
    return response;
  }

  /**
   * Invokes the public static method of the class with the given name whose parameters take the
   * arguments: first as they are, else with numbers converted to the parameter's number type where that keeps
   * their value.
   *
   * @return the method's result
   * @throws NoSuchMethodException when no such method takes the arguments
   * @throws InvocationTargetException wrapping what the method threw
   */
  public static Object invoke(Class<?> target, String methodName, Object[] arguments)
    throws Exception
  {
    // Exact matches are tried over all methods before any number conversion, so for an Integer
    // argument foo(Integer) wins over foo(long) whatever the method order.
    for (boolean convertNumbers: new boolean[] { false, true })
    {
      // getMethods lists only public methods, inherited ones included, in no fixed order; among
      // several that fit in the same pass, the first found is invoked.
      for (Method method: target.getMethods())
      {
        if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers()) &&
            method.getParameterCount() == arguments.length)
        {
          Object[] values = convert(method.getParameterTypes(), arguments, convertNumbers);
          if (values != null)
          {
            return method.invoke(null, values);
          }
        }
      }
    }
    // Reached when no public static method of that name and arity takes the arguments in either
    // pass.
    throw new NoSuchMethodException(target.getName() + "." + methodName + " taking " + arguments.length +
                                    " argument(s)");
  }

  /**
   * @return the arguments fitted to the parameter types, or null when one does not fit
   */
  private static Object[] convert(Class<?>[] types, Object[] arguments, boolean convertNumbers)
  {
    Object[] values = new Object[arguments.length];
    for (int i = 0; i < arguments.length; i++)
    {
      // Wrapping maps a primitive parameter to its box, e.g. int to Integer, so isInstance can
      // test a boxed argument; reference types stay as they are.
      Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
      Object value = arguments[i];
      // A null fits any reference parameter but no primitive one.
      if (value == null ? types[i].isPrimitive() : !type.isInstance(value))
      {
        // Only numbers are converted, and only in the second pass; a null for a primitive fails
        // here too.
        if (!(convertNumbers && value instanceof Number))
        {
          return null;
        }
        Number n = (Number) value;
        Number converted;
        // Any other parameter type, such as BigDecimal, takes no converted number.
        if (type == Integer.class)
          converted = n.intValue();
        else if (type == Long.class)
          converted = n.longValue();
        else if (type == Double.class)
          converted = n.doubleValue();
        else if (type == Float.class)
          converted = n.floatValue();
        else if (type == Short.class)
          converted = n.shortValue();
        else if (type == Byte.class)
          converted = n.byteValue();
        else
          return null;
        // only a conversion that keeps the value
        if (converted.doubleValue() != n.doubleValue() || converted.longValue() != n.longValue())
        {
          // E.g. 3.0 to int gives 3 and is kept; 3.5 gives 3 and fails; 300 to byte gives 44 and
          // fails; a long of 2^53+1 to double compares equal as doubles and is caught only by the
          // long check.
          return null;
        }
        value = converted;
      }
      values[i] = value;
    }
    return values;
  }

  private final GenericInvokeRequest request;
}
