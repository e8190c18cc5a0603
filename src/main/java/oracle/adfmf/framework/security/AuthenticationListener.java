package oracle.adfmf.framework.security;

/**
 * A life cycle listener of the application that also follows its authentication (sign-in is done
 * by the native host). An application may create only one.
 */
public interface AuthenticationListener {
}
