package oracle.adfmf.framework.exception;

import oracle.adfmf.framework.message.adf.AdfResponse;

/**
 * Thrown when a response that is missing or not ready is sent.
 */
public class InvalidResponseSentException extends AdfException {
    private static final long serialVersionUID = 1L;

    public InvalidResponseSentException(AdfResponse response) {
        // The text is passed as the key with no bundle; the response is the sole parameter.
        super(ERROR, null, "The response is missing or not ready to be sent:", new Object[] { response });
    }
}
