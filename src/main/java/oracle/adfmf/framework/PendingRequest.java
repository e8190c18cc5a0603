package oracle.adfmf.framework;

import oracle.adfmf.framework.message.adf.AdfRequest;
import oracle.adfmf.framework.message.adf.AdfResponseHandler;

/**
 * A request sent on an AdfChannel and waiting for its response, with the handler the response goes to.
 */
class PendingRequest {

    /**
     * All three values are fixed at construction, so neither the handler nor whether the sender
     * waits can change while the request is pending.
     */
    PendingRequest(AdfRequest request, AdfResponseHandler handler, boolean synchronous) {
        this._request = request;
        this._handler = handler;
        this._synchronous = synchronous;
    }

    AdfRequest getRequest() {
        return _request;
    }

    AdfResponseHandler getHandler() {
        return _handler;
    }

    /**
     * @return true when the sender waits on the request object for the response
     */
    boolean isSynchronous() {
        return _synchronous;
    }

    private final AdfRequest _request;
    private final AdfResponseHandler _handler;
    private final boolean _synchronous;
}
