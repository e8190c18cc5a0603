/*
 * Connects one numbered VM channel to the framework's request and response messages. The
 * constructor gets the VMChannel and registers this object as its listener, so inbound bytes
 * arrive in handle, are decoded as UTF-8 into an AdfMessage, and take one of two paths. A request
 * goes to the system or application handler, and its reply goes out through send(int,
 * AdfResponse). A response is matched to a request that send(int, AdfRequest, ...) recorded in
 * _processing, which is the state the sending and receiving threads share. A failed send clears
 * the channel so that the next getVMChannel call looks it up again; channel id 0 is never looked
 * up and depends on setVMChannel.
 */
package oracle.adfmf.framework;

import com.oracle.vm.channel.VMChannel;
import com.oracle.vm.channel.VMChannelManager;
import com.oracle.vm.channel.VMChannelManagerFactory;
import com.oracle.vm.channel.VMMessage;
import com.oracle.vm.channel.VMMessageHandler;
import com.oracle.vm.channel.impl.VMMessageImpl;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.logging.Level;

import oracle.adfmf.framework.contract.adf.AdfMessageHandlerFactory;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.exception.InvalidResponseSentException;
import oracle.adfmf.framework.exception.UnhandledAdfMessageException;
import oracle.adfmf.framework.message.ApplicationRequestHandler;
import oracle.adfmf.framework.message.SystemRequestHandler;
import oracle.adfmf.framework.message.adf.AdfApplicationRequest;
import oracle.adfmf.framework.message.adf.AdfMessage;
import oracle.adfmf.framework.message.adf.AdfRequest;
import oracle.adfmf.framework.message.adf.AdfResponse;
import oracle.adfmf.framework.message.adf.AdfResponseHandler;
import oracle.adfmf.framework.message.adf.AdfSystemRequest;
import oracle.adfmf.performance.Monitor;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Internal class created for each open channel.
 */
public class AdfChannel implements VMMessageHandler {

    /**
     * Number of lookup attempts in one getVMChannel call: the check retry++ < 5 passes for retry
     * values 0 to 4, which gives five attempts.
     */
    private static final int MAX_RETRIES = 5;
    /**
     * Type and priority given to every VMMessage that createNewVMMessage builds, whatever priority
     * the caller of send passed in.
     */
    private static final int NORMAL_MSG_TYPE = 0;
    private static final int NORMAL_MSG_PRIORITY = 2;
    
    /**
     * Initialization constructor
     */
    AdfChannel(String          javaHome,
               int             id,
               SystemRequestHandler sysHandler,
               ApplicationRequestHandler appHandler) {
        // Kept for VMChannelManagerFactory.getChannelManager when the channel has to be looked up
        // again after a failure.
        this._javaHome = javaHome;
        this._id = id;
        // Must exist before getVMChannel runs below: once listening starts, handle may run at once
        // and read or write this table.
        this._processing = new Hashtable<Integer, PendingRequest>();
        // Both handlers are assigned before the channel is obtained, because startListening(this)
        // in getVMChannel can deliver a request before the constructor returns.
        this._appHandler = appHandler;
        this._sysHandler = sysHandler;
        // For a non-zero id this connects now, after up to five attempts; if they all fail,
        // _channel stays null and the next send tries again. For id 0 it returns whatever is
        // already set, which is null here.
        this._channel = getVMChannel();
        if (Utility.FrameworkLogger.isLoggable(Level.FINER)){
            Trace.log(Utility.FrameworkLogger,
                      Level.FINER,
                      AdfChannel.class,
                      "AdfChannel",
                      "AdfChannel[{0}] initialization is now done -- {1}",
                      new Object[]{id, _channel});
        }
    }

    /**
     * Handles all inbound VMMessages. This method is invoked by the VMChannel
     * implementation.
     * 
     * @param message
     */
    public void handle(final VMMessage message) {
        // Declared outside the try so that the finally block further down can see whatever the
        // handler or the error path produced.
        AdfResponse response = null;

        try {

            // The whole body is decoded as UTF-8 before parsing. If decoding or parsing throws
            // UnsupportedEncodingException or AdfException, the outer catch logs it, and nothing
            // is answered, because the message was never known to be a request.
            AdfMessage adfMessage =
                AdfMessageHandlerFactory.getAdfMessage(new String(message.getBody().getData(),
                                                                  "UTF8"));
            if (adfMessage.isRequestMessage()) {

                // A timing monitor exists only while the performance logger is at FINER; otherwise
                // it stays null, which the finally block checks before recording an observation.
                final Monitor monitor;
                if (Utility.PerformanceMonitorCaptured.isLoggable(Level.FINER)) {
                    monitor =
                            MonitorFactory.getInstance().getMonitor("Request in", Level.FINER, "request.in");
                    monitor.start();
                } else {
                    monitor = null;
                }
                if (Utility.TrafficLogger.isLoggable(Level.FINEST)){
                    Trace.log(Utility.TrafficLogger,
                              Level.FINEST, 
                              AdfChannel.class,
                              "inbound ",
                              "TrafficLog:E:req  "+toString()+" "+adfMessage.toString());
                }
                    try {
                        // System requests go to _sysHandler and all others to _appHandler. If the
                        // matching handler is null, the exception thrown below is caught by the
                        // catch blocks and becomes an error response for the sender.
                        if (adfMessage.isSystemRequest() && _sysHandler != null) {
                            response =
                                    _sysHandler.handle((AdfSystemRequest)adfMessage);
                        } else if (!adfMessage.isSystemRequest() && _appHandler != null) {
                            response =
                                    _appHandler.handle((AdfApplicationRequest)adfMessage);
                        } else {
                            throw new UnhandledAdfMessageException(adfMessage.getHeader().getReferenceId(),
                                                                   adfMessage.getHeader().getType());
                        }
                            // The finally block still runs on this return and sends the handler's
                            // response if it is marked ready; a null response or one that is not
                            // ready is not sent from here.
                            return;
                    } catch (AdfException e) {
                        // An AdfException becomes an error response marked ready, so the finally
                        // block sends it back instead of leaving the sender without a reply.
                        response =
                                AdfMessageHandlerFactory.getErrorResponse((AdfRequest)adfMessage,
                                                                          e);
                        response.setResponseReady(true);
                            return;
                    } catch (Exception e) {
                        // Any other Exception is wrapped in an AdfException so that it gets the
                        // same error response path. An Error is not caught here and passes on
                        // after the finally block runs.
                        AdfException exception = new AdfException(e);
                        response =
                                AdfMessageHandlerFactory.getErrorResponse((AdfRequest)adfMessage,
                                                                          exception);
                        response.setResponseReady(true);
                            return;
                    } finally {
                        // Sending from finally covers all three exits from the try with one send
                        // call, and the ready check keeps send from throwing
                        // InvalidResponseSentException for a response that is not ready.
                        if (response != null && response.isResponseReady()) {
                            if (Utility.FrameworkLogger.isLoggable(Level.FINER)){
                                Trace.log(Utility.FrameworkLogger,
                                          Level.FINER, 
                                          AdfChannel.class,
                                          "handle",
                                          "AdfChannel response = {0}",
                                          new Object[] { response.toString() });
                            }

                        // Cannot throw here, because send only throws for a null or unready
                        // response, which the check above rules out; failures of the channel
                        // itself are handled inside send.
                        send(message.getHeader().getPriority(), response);
                        }

                        // Recorded whether the handler succeeded or failed, so the observation
                        // covers the time of the whole request.
                        if (monitor != null) {
                            monitor.addObservation();
                        }

                    }

            } else if (adfMessage.isResponseMessage()) {
                if (Utility.TrafficLogger.isLoggable(Level.FINEST)){
                    Trace.log(Utility.TrafficLogger,
                              Level.FINEST, 
                              AdfChannel.class,
                              "inbound ",
                              "TrafficLog:E:resp "+toString()+" "+adfMessage.toString());
                }
                // The correlation id of a response must equal the reference id under which
                // send(int, AdfRequest, ...) stored the request. Removing the entry means a second
                // response with the same id finds nothing.
                Integer id = new Integer(adfMessage.getHeader().getCorrelationId());
                PendingRequest r = _processing.remove(id);
                if (Utility.FrameworkLogger.isLoggable(Level.FINEST)){
                    Trace.log(Utility.FrameworkLogger,
                              Level.FINEST, 
                              AdfChannel.class,
                              "handle",
                              "Channel " + _id + ": Pending requests hash size: " + _processing.size());
                }
                // The sender thread puts entries and this listener thread removes them; Hashtable
                // synchronizes each single operation, so no further lock is taken around the
                // table.
                if (r != null){
                    AdfResponseHandler h = r.getHandler();
                    AdfRequest req = r.getRequest();
                    assert req != null : "request cannot be null";
                    // The response is set while holding the request's monitor, which notifyAll
                    // requires; a thread waiting on that same request object wakes only after the
                    // response is in place.
                    synchronized(req){
                        h.setResponse((AdfResponse)adfMessage);
                      if (r.isSynchronous()){
                          req.notifyAll();
                      } else {
                          // An asynchronous handler runs here on the channel's listener thread
                          // while the request monitor is still held.
                          h.process();
                      }
                    }
                } else if (Utility.FrameworkLogger.isLoggable(Level.WARNING)){
                    // Reached when no pending entry matches, for example a repeated response, or
                    // one for a request that was removed after its send failed.
                    Trace.logWarning(Utility.FrameworkLogger,
                               AdfChannel.class,
                               "handle",
                               "oracle.adfmf.resource.SharedInfoBundle",
                               "ADF-MF-40018");
                    Trace.log(Utility.FrameworkLogger,
                              Level.FINE, 
                              AdfChannel.class,
                              "handle",
                              "Received an unsolicited response message: {0}",
                              new Object[]{ adfMessage });
                }
                }

        } catch (UnsupportedEncodingException | AdfException e) {
            // Only logged: the inbound message is dropped, and handle returns normally to the
            // channel implementation.
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)){
                Trace.logSevere(Utility.FrameworkLogger,
                                AdfChannel.class,
                                "handle",
                                "oracle.adfmf.resource.SharedErrorBundle",
                                "ADF-MF-11072");
                Trace.log(Utility.FrameworkLogger,
                          Level.FINE, 
                          AdfChannel.class,
                          "handle",
                          "Error handling the VMChannel message: {0}",
                          new Object[]{ message });
            }
        }
    }

    /**
     * Synchronously sends a response message
     * 
     * @param priority
     * @param response
     */
    public void send(int          priority,
                     AdfResponse response) throws AdfException {
        // A null response, or one not marked ready, goes to the else branch and is rejected with
        // InvalidResponseSentException.
        if (response != null && response.isResponseReady()) {
            if (Utility.TrafficLogger.isLoggable(Level.FINEST)){
                Trace.log(Utility.TrafficLogger,
                          Level.FINEST, 
                          AdfChannel.class,
                          "outbound",
                          "TrafficLog:E:resp "+toString()+" "+response.toString());
            }
            // Reported to the response through responseSent in the finally block: true on success,
            // false after any Throwable.
            boolean status = true;
            try {
                if (Utility.FrameworkLogger.isLoggable(Level.FINER)){
                    Trace.log(Utility.FrameworkLogger,
                              Level.FINER, 
                              AdfChannel.class,
                              "send",
                              "Calling getVMChannel().sendMessage [{0}]; Response = {1}",
                              new Object[] { new Integer(_id), response.toString() });
                }
                // Calls getVMChannel rather than reading _channel, so a channel cleared by an
                // earlier failure is looked up again. If no channel can be obtained, calling
                // sendMessage on null throws, and that is handled like any other send failure.
                getVMChannel().sendMessage(createNewVMMessage(response));
                if (Utility.FrameworkLogger.isLoggable(Level.FINER)){
                    Trace.log(Utility.FrameworkLogger,
                              Level.FINER, 
                              AdfChannel.class,
                              "send",
                              "Called getVMChannel().sendMessage [{0}]",
                              new Object[] { new Integer(_id) });
                }
            } catch (Throwable e) {
                // VMChannel send errors set the status value to false
                status = false;
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)){
                    Trace.logSevere(Utility.FrameworkLogger,
                                    AdfChannel.class,
                                    "send",
                                    "oracle.adfmf.resource.SharedErrorBundle",
                                    "ADF-MF-11071",
                                    new Object[] {
                                        new Integer(_id), e.getClass().getName()
                                    });
                    Trace.log(Utility.FrameworkLogger,
                              Level.FINE, 
                              AdfChannel.class,
                              "send",
                              e.getLocalizedMessage());
                }
                // Dropping the channel makes the next getVMChannel call start a new lookup for a
                // non-zero id; for id 0 the channel stays null until setVMChannel is called.
                clearVMChannel();
            } finally {
                // Runs on success and on failure, so the response always learns how the send
                // ended.
                response.responseSent(status);
            }
        } else {
            // Thrown to the caller instead of being sent; the response is not told through
            // responseSent in this case.
            InvalidResponseSentException e =
                new InvalidResponseSentException(response);

            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)){
                Trace.logSevere(Utility.FrameworkLogger,
                                AdfChannel.class,
                                "send",
                                e.getClass().getName());
            }
            throw e;
        }
    }

    /**
     * Sends a request message and registers it as pending until its response arrives
     * 
     * @param priority
     * @param request
     * @param handler
     * @param pSynchronous
     */
    public void send(int                 priority,
                     AdfRequest          request,
                     AdfResponseHandler  handler, boolean pSynchronous) {

        if (Utility.TrafficLogger.isLoggable(Level.FINEST)){
            Trace.log(Utility.TrafficLogger,
                      Level.FINEST, 
                      AdfChannel.class,
                      "outbound",
                      "TrafficLog:E:req  "+toString()+" "+request.toString());
        }

        // The reference id is the key that handle later looks up with the response's correlation
        // id.
        Integer requestId =
            new Integer(request.getHeader().getReferenceId());
        PendingRequest pending = new PendingRequest(request, handler, pSynchronous);

        // Registered before sending, so that a response arriving quickly on the listener thread
        // already finds its entry. A second request with the same reference id replaces the
        // earlier entry.
        _processing.put(requestId, pending);
        if (Utility.FrameworkLogger.isLoggable(Level.FINEST)){
            Trace.log(Utility.FrameworkLogger,
                      Level.FINEST, 
                      AdfChannel.class,
                      "send",
                      "Channel " + _id + "Pending requests hash size: " + _processing.size());
        }

        // The request message itself is built inside this try, so an encoding error from
        // createNewVMMessage takes the same failure path as a channel error.
        try {
            if (Utility.FrameworkLogger.isLoggable(Level.FINER)){
                Trace.log(Utility.FrameworkLogger,
                          Level.FINER, 
                          AdfChannel.class,
                          "send",
                          "AdfChannel.send request on channel [{0}] START",
                          new Object[] { new Integer(_id) });
            }
            // As in the response send, getVMChannel may look the channel up again, and a null
            // channel ends up in the catch below.
            getVMChannel().sendMessage(createNewVMMessage(request));
            if (Utility.FrameworkLogger.isLoggable(Level.FINER)){
                Trace.log(Utility.FrameworkLogger,
                          Level.FINER, 
                          AdfChannel.class,
                          "send",
                          "AdfChannel.send request on channel [{0}] END",
                          new Object[] { new Integer(_id) });
            }
        } catch (Throwable e) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)){
                Trace.logSevere(Utility.FrameworkLogger,
                                AdfChannel.class,
                                "send",
                                "oracle.adfmf.resource.SharedErrorBundle",
                                "ADF-MF-11071",
                                new Object[] {
                                    new Integer(_id), e.getClass().getName()
                                });
                Trace.log(Utility.FrameworkLogger,
                          Level.FINE, 
                          AdfChannel.class,
                          "send",
                          e.getLocalizedMessage());
            }
            // The channel is cleared before the handler is told, so a retry made from the
            // handler's code looks the channel up again.
            clearVMChannel();
            // The request was never sent: it is no longer pending, and its handler is given an
            // error response as if one had arrived, so a synchronous sender is woken.
            _processing.remove(requestId);
            // Mirrors the response path in handle: the error response is set under the request's
            // monitor, then either waiting threads are woken or the handler processes it on the
            // current thread.
            synchronized (request) {
                handler.setResponse(AdfMessageHandlerFactory.getErrorResponse(request, new AdfException(e)));
                if (pSynchronous) {
                    request.notifyAll();
                } else {
                    handler.process();
                }
            }
        }
    }

    /**
     * Converts an object of AdfRequest or AdfResponse into a VMMessage
     * 
     * @param message
     * @return the VMMessage carrying the UTF-8 encoded message
     */
    public VMMessage createNewVMMessage(AdfMessage message) {
        // Builds the message from the text of message.toString(), so the receiving side's
        // getAdfMessage must parse that same text form.
        VMMessage vmMessage;
        try {
            // Type and priority come from the class constants, and the other two constructor
            // values are fixed for every message.
            vmMessage =
                    new VMMessageImpl(NORMAL_MSG_TYPE, NORMAL_MSG_PRIORITY,
                                      -1, 3,
                                      message.toString().getBytes("UTF8"));
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8 (under the alias "UTF8"), so this wrap exists only
            // to satisfy the checked exception. Callers receive it as an AdfException.
            throw new AdfException(e);
        }
        return vmMessage;
    }

    /**
     * Flags the VMChannel to the null value.
     */
    void clearVMChannel() {
        // A null channel means "look it up again": getVMChannel starts a new lookup only while
        // _channel is null.
        _channel = null;
    }

    /**
     * Sets the VMChannel value
     * 
     * @param channel
     */
    public void setVMChannel(VMChannel channel) {
        // The only way a channel with id 0 gets a channel, since getVMChannel never looks one up
        // for that id. Unlike a lookup, this does not call startListening.
        _channel = channel;
    }

    /**
     * Returns a string representation of the AdfChannel for logging purposes.
     * 
     * @return the channel id and creation time
     */
    public String toString() {
        // Right-aligns the id in a six-character field: id 42 gives "      42", length 8, and
        // substring(2) keeps four spaces followed by 42.
        String paddedId="      "+Integer.toString(_id);
        return "[AdfChannel id="+paddedId.substring(paddedId.length()-6)+
                ", created="+_created+"]";
    }

    /**
     * Returns the VMChannel for this AdfChannel instance
     * 
     * @return the VMChannel, or null if it could not be obtained
     */

    VMChannel getVMChannel() {
        // Only non-zero ids are looked up through the channel manager; a channel that is already
        // set skips the loop and is returned unchanged.
        if (_id != 0) {
            int retry = 0;
            // Stops at the first attempt that sets _channel, or after five attempts; retry counts
            // the attempt in progress and is included in the warning.
            while (_channel == null && (retry++ < MAX_RETRIES)) {
                VMChannelManager channelManager = null;
                try {
                    channelManager =
                            VMChannelManagerFactory.getChannelManager(_javaHome);
                    if (Utility.FrameworkLogger.isLoggable(Level.FINER)){
                        Trace.log(Utility.FrameworkLogger,
                                  Level.FINER, 
                                  AdfChannel.class,
                                  "getVMChannel",
                                  "Attempting to create the underlying channel {0}.",
                                  new Object[]{ toString() });
                    }

                    // getChannel may return null when the channel is not available yet; that case
                    // waits 250 ms and tries again instead of counting as an error.
                    _channel = channelManager.getChannel(_id);

                    if (_channel != null) {
                        if (Utility.FrameworkLogger.isLoggable(Level.INFO)){
                            Trace.logInfo(Utility.FrameworkLogger,
                                    AdfChannel.class,
                                    "getVMChannel",
                                    "oracle.adfmf.resource.SharedInfoBundle",
                                    "ADF-MF-40021",
                                    new Object[]{ new Integer(_id) });
                        }
                        // Registers this object as the handler, so from here on the channel
                        // implementation calls handle for each inbound message.
                        _channel.startListening(this);
                        if (Utility.FrameworkLogger.isLoggable(Level.FINER)){
                            Trace.log(Utility.FrameworkLogger,
                                    Level.FINER, 
                                    AdfChannel.class,
                                    "getVMChannel",
                                    "Return from start listening on channel {0}",
                                    new Object[]{ toString() });
                        }
                    } else {
                        if (Utility.FrameworkLogger.isLoggable(Level.FINER)){
                            Trace.log(Utility.FrameworkLogger,
                                      Level.FINER, 
                                      AdfChannel.class,
                                      "getVMChannel",
                                      "Waiting 250ms before retry. CH="+ _id);
                        }
                        // An InterruptedException from this sleep is caught by the Throwable
                        // handler below, logged as a failed attempt, and ends the retries with
                        // the thread's interrupt status kept.
                        Thread.sleep(250);
                    }
                } catch (Throwable e) {
                    // Covers failures of the manager lookup, of getChannel, of startListening and
                    // of the 250 ms sleep.
                    if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                        Trace.logWarning(Utility.FrameworkLogger, 
                                         AdfChannel.class,                                    
                                         "getVMChannel",
                                         "oracle.adfmf.resource.SharedInfoBundle",
                                         "ADF-MF-40019",
                                         new Object[] { new Integer(_id),
                                                        new Integer(retry),
                                                        new Integer(MAX_RETRIES),
                                                        e });
                    }
                    // Reset so the loop condition retries even if the failure came from
                    // startListening after a channel was already assigned.
                    _channel = null;
                    // Catching InterruptedException clears the thread's interrupt flag. Setting it
                    // again makes the 132 ms sleep below throw at once, so the break ends the
                    // retries.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    try {
                        // The short pause spaces out the attempts after an error; a complete
                        // failure costs at most about five pauses of 250 or 132 ms.
                        Thread.sleep(132);
                    } catch (InterruptedException exp) {
                        // the interrupt is kept for the caller, and no further attempt is made
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            // After all attempts fail, the warning is logged and null is returned; callers that
            // send then reach their failure handling.
            if (_channel == null) {
                if (Utility.FrameworkLogger.isLoggable(Level.WARNING)){
                    Trace.logWarning(Utility.FrameworkLogger,
                                   AdfChannel.class,                                    
                                   "getVMChannel",
                                   "oracle.adfmf.resource.SharedInfoBundle",
                                   "ADF-MF-40020",
                                   new Object[] { new Integer(_id) });
                }
            }
        } else if (_id == 0) {
            // For id 0 the current value is returned as it is, null until setVMChannel is called,
            // and it is logged only when it is present.
            if (_channel != null && Utility.FrameworkLogger.isLoggable(Level.FINER)){
                Trace.log(Utility.FrameworkLogger,
                          Level.FINER, 
                          AdfChannel.class,
                          "getVMChannel",
                          "AdfChannel[" + _id + "]: getChannel  returning. " +
                          _channel.toString());
            }
        } else {
            if (Utility.FrameworkLogger.isLoggable(Level.FINER)){
                Trace.log(Utility.FrameworkLogger,
                          Level.FINER, 
                          AdfChannel.class,
                          "getVMChannel",
                          "AdfChannel[" + _id + "]: getChannel  returning. " +
                          _channel.toString());
            }
        }
        return _channel;
    }

    /**
     * Identifies which channel manager VMChannelManagerFactory returns for lookups.
     */
    private String _javaHome = null;
    private int _id = 0;
    /**
     * Pending outbound requests keyed by reference id, added by send(int, AdfRequest, ...) and
     * removed by handle when the response arrives, or by send when sending fails.
     */
    private Hashtable<Integer, PendingRequest> _processing;
    /**
     * Null until a lookup succeeds or setVMChannel is called, and reset to null after any send
     * failure.
     */
    private VMChannel _channel;
    private ApplicationRequestHandler _appHandler = null;
    private SystemRequestHandler _sysHandler = null;
    /**
     * Set from the field initializer when the object is created, in milliseconds since the epoch,
     * and shown by toString to tell channels apart in the logs.
     */
    private long _created = System.currentTimeMillis();
}
