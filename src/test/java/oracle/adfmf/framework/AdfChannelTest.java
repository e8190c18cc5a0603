/*
 * Tests AdfChannel's message flow without a native side. Inbound requests are sent to the system
 * or application handler and the reply goes back out. Handler failures become error responses.
 * Outbound requests are matched to the response that later arrives. The wire parser refuses
 * unknown text, and generic invoke requests run static methods. Each test reads what went out from
 * the shared `sent` list, which the static echo hook on VMChannelImpl fills between recordSends
 * and echoOff.
 */
package oracle.adfmf.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import com.oracle.vm.channel.VMChannelManager;
import com.oracle.vm.channel.VMChannelManagerFactory;
import com.oracle.vm.channel.VMMessage;
import com.oracle.vm.channel.impl.VMChannelImpl;

import oracle.adfmf.framework.contract.adf.AdfMessageHandlerFactory;
import oracle.adfmf.framework.contract.adf.application.GenericInvokeRequest;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.exception.InvalidResponseSentException;
import oracle.adfmf.framework.message.adf.AdfApplicationRequest;
import oracle.adfmf.framework.message.adf.AdfMessage;
import oracle.adfmf.framework.message.adf.AdfRequest;
import oracle.adfmf.framework.message.adf.AdfResponse;
import oracle.adfmf.framework.message.adf.AdfResponseHandler;
import oracle.adfmf.framework.message.adf.AdfSystemRequest;
import oracle.adfmf.request.NativeToEmbeddedRequestHandler;
import oracle.adfmf.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AdfChannelTest {
    /**
     * Synchronized because the synchronous case in
     * responsesGoToTheirPendingRequestAndUnsolicitedOnesAreLogged sends from a second thread while
     * the test thread reads the list.
     */
    private final List<VMMessage> sent = Collections.synchronizedList(new ArrayList<VMMessage>());

    @Before
    public void recordSends() {
        // These settings are static on VMChannelImpl, so while they are on, every message any
        // VMChannelImpl sends in this JVM is passed to sent::add.
        VMChannelImpl.setEchoMessageHandler(sent::add);
        VMChannelImpl.setUseEchoMessageHandler(true);
    }

    @After
    public void echoOff() {
        // The flag is turned off before the handler is cleared, so no send in between sees the
        // flag on with a null handler.
        VMChannelImpl.setUseEchoMessageHandler(false);
        VMChannelImpl.setEchoMessageHandler(null);
    }

    private AdfMessage sentMessage(int i) {
        // Decodes the captured body bytes to text and parses them again through the factory, so
        // the assertions check what actually went onto the wire.
        return AdfMessageHandlerFactory.getAdfMessage(Utility.bytesToString(sent.get(i).getBody().getData()));
    }

    /**
     * Feeds the request in as if it came from the other side. Exactly one reply must go out, found
     * at index `before` so earlier sends don't matter, and its correlation id must equal the
     * request's reference id.
     */
    private AdfResponse sendIn(AdfChannel channel, AdfRequest request) {
        int before = sent.size();
        channel.handle(channel.createNewVMMessage(request));
        assertEquals(before + 1, sent.size());
        AdfResponse response = (AdfResponse) sentMessage(before);
        assertEquals(request.getHeader().getReferenceId(), response.getHeader().getCorrelationId());
        return response;
    }

    /**
     * The method name "later" is this test's marker for a response the handler leaves unready; any
     * other method, or a null one, gives a ready response.
     */
    private static AdfResponse answer(AdfRequest request, Object result) {
        AdfResponse response = request.createResponse();
        response.setResult(result);
        response.setResponseReady(!"later".equals(request.getMethod()));
        return response;
    }

    private static AdfChannel controlChannel(oracle.adfmf.framework.message.SystemRequestHandler sys,
                                             oracle.adfmf.framework.message.ApplicationRequestHandler app) {
        // Attaching VMChannelImpl(0) gives the channel something to send on; without it a send
        // fails, as aRequestThatCannotBeSentIsAnsweredWithAnError shows.
        AdfChannel channel = new AdfChannel(null, 0, sys, app);
        channel.setVMChannel(new VMChannelImpl(0));
        return channel;
    }

    @Test
    public void inboundRequestsReachTheirHandlerAndTheResponseIsSentBack() {
        // For example, "ping" comes back as result "sys:ping", and "echo" with parameter "x" as
        // "app:x".
        AdfChannel channel = controlChannel(r -> answer(r, "sys:" + r.getMethod()),
                                            r -> answer(r, "app:" + r.getParameters()[0]));
        assertEquals("sys:ping", sendIn(channel, new AdfSystemRequest("ping", null)).getResult());
        assertEquals("app:x", sendIn(channel, new AdfApplicationRequest("echo", new Object[] { "x" })).getResult());
        // a response its handler has not marked ready is left to the handler
        AdfSystemRequest later = new AdfSystemRequest("later", null);
        // After the two answered requests `sent` holds 2; the unready "later" response adds
        // nothing.
        channel.handle(channel.createNewVMMessage(later));
        assertEquals(2, sent.size());
        try {
            // Sending a response never marked ready throws InvalidResponseSentException and puts
            // nothing on the wire.
            channel.send(2, later.createResponse());
            fail("a response not ready was sent");
        } catch (InvalidResponseSentException expected) {
        }
        assertEquals(2, sent.size());
    }

    @Test
    public void handlerErrorsBecomeErrorResponses() {
        // The system handler throws an AdfException with severity "WARNING"; the application
        // handler throws a plain IOException.
        AdfChannel channel = controlChannel(r -> {
                throw new AdfException("WARNING", null, "sys failed", null);
            }, r -> {
                throw new IOException("io failed");
            });
        AdfResponse response = sendIn(channel, new AdfSystemRequest("s", null));
        assertEquals("sys failed", response.getError());
        // An AdfException keeps its own message and severity in the error response.
        assertEquals("WARNING", response.getSeverity());
        response = sendIn(channel, new AdfApplicationRequest("a", null));
        assertTrue(response.getError(), response.getError().contains("io failed"));
        // Any other exception gets severity "ERROR", with its message inside the error text.
        assertEquals("ERROR", response.getSeverity());
        // no handler for the request
        response = sendIn(controlChannel(null, null), new AdfSystemRequest("s", null));
        assertTrue(response.getError(), response.getError().startsWith("No handler"));
    }

    /**
     * Captures what the channel hands a response handler. The fields are volatile because the
     * response is set on the thread that receives it and read by the waiting thread.
     */
    static class Recorder implements AdfResponseHandler {
        volatile AdfResponse response;
        volatile boolean processed;

        public void setResponse(AdfResponse response) {
            this.response = response;
        }

        public void process() {
            processed = true;
        }
    }

    @Test
    public void responsesGoToTheirPendingRequestAndUnsolicitedOnesAreLogged() throws Exception {
        // A channel id of its own, used both for AdfChannel and the manager lookup; the finally
        // block deletes that channel again.
        int id = 7301;
        VMChannelManager manager = VMChannelManagerFactory.getChannelManager(null);
        AdfChannel channel = new AdfChannel(null, id, null, null);
        // Responses are injected through receiveMessage on this VM channel, as if the other side
        // had answered.
        VMChannelImpl vmChannel = (VMChannelImpl) manager.getChannel(id);
        List<LogRecord> warnings = new ArrayList<LogRecord>();
        // Keeps only WARNING records, so the final check counts just the warning for the
        // unsolicited response.
        Handler log = new Handler() {
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.WARNING) warnings.add(record);
            }
            public void flush() { }
            public void close() { }
        };
        Utility.FrameworkLogger.addHandler(log);
        try {
            // asynchronous: the handler is given the response and run
            AdfRequest async = new AdfApplicationRequest("async", null);
            Recorder asyncHandler = new Recorder();
            // With false the call is asynchronous; the request itself is the first message
            // captured.
            channel.send(2, async, asyncHandler, false);
            assertEquals(async.toString(), sentMessage(0).toString());
            AdfResponse asyncResponse = answer(async, 1);
            // Receiving the answer gives the handler result 1 and also calls process().
            vmChannel.receiveMessage(channel.createNewVMMessage(asyncResponse));
            assertEquals(1, asyncHandler.response.getResult());
            assertTrue(asyncHandler.processed);

            // synchronous: the sender waiting on the request is woken
            AdfRequest sync = new AdfApplicationRequest("sync", null);
            Recorder syncHandler = new Recorder();
            // The waiter holds sync's monitor while sending and waiting. The while loop re-checks
            // the response, so a spurious wakeup is harmless.
            Thread waiter = new Thread(() -> {
                synchronized (sync) {
                    channel.send(2, sync, syncHandler, true);
                    while (syncHandler.response == null) {
                        try {
                            sync.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });
            waiter.start();
            // Polling until WAITING means the response arrives only after the waiter has released
            // the monitor inside wait().
            while (waiter.getState() != Thread.State.WAITING) {
                Thread.sleep(5);
            }
            vmChannel.receiveMessage(channel.createNewVMMessage(answer(sync, 2)));
            // Bounded join, so a lost wakeup fails the test instead of hanging it.
            waiter.join(5000);
            assertFalse(waiter.isAlive());
            assertEquals(2, syncHandler.response.getResult());
            // On the synchronous path the response is set but process() is not called.
            assertFalse(syncHandler.processed);

            // the same response again has no pending request any more
            assertTrue(warnings.isEmpty());
            // Replaying asyncResponse finds its request no longer pending, so exactly one warning
            // is logged.
            vmChannel.receiveMessage(channel.createNewVMMessage(asyncResponse));
            assertEquals(1, warnings.size());
        } finally {
            Utility.FrameworkLogger.removeHandler(log);
            manager.deleteChannel(vmChannel);
        }
    }

    @Test
    public void aRequestThatCannotBeSentIsAnsweredWithAnError() {
        // channel 0 without its VM channel has nothing to send on
        AdfChannel channel = new AdfChannel(null, 0, null, null);
        Recorder sync = new Recorder();
        // Synchronous: the handler receives an error response even though nothing could be sent.
        channel.send(2, new AdfSystemRequest("lost", null), sync, true);
        assertNotNull(sync.response.getError());
        Recorder async = new Recorder();
        channel.send(2, new AdfSystemRequest("lost", null), async, false);
        // Asynchronous: process() is also called with the error response.
        assertTrue(async.processed);
        assertNotNull(async.response.getError());
    }

    @Test
    public void badOrUnknownWireTextIsRefused() {
        // Text that is not JSON, and JSON with an unknown type, must both throw AdfException.
        for (String bad : new String[] { "not json", "{\"type\":\"other\"}" }) {
            try {
                AdfMessageHandlerFactory.getAdfMessage(bad);
                fail(bad);
            } catch (AdfException expected) {
            }
        }
    }

    @Test
    public void genericInvokeRequestsRunTheNamedStaticMethod() {
        NativeToEmbeddedRequestHandler handler = new NativeToEmbeddedRequestHandler();
        AdfChannel channel = controlChannel(handler, handler);
        // Class and method are named as strings; Math.max(3, 7) gives 7.
        assertEquals(7, sendIn(channel, new GenericInvokeRequest("java.lang.Math", "max", new Object[] { 3, 7 })).getResult());
        // the wire's decimal reaches a number parameter that keeps its value
        assertEquals(new BigDecimal("2.5"),
                     sendIn(channel, new GenericInvokeRequest("java.lang.Math", "abs", new Object[] { -2.5 })).getResult());
        // parseInt("x") fails: the result is null and the error names NumberFormatException.
        AdfResponse response = sendIn(channel, new GenericInvokeRequest("java.lang.Integer", "parseInt", new Object[] { "x" }));
        assertNull(response.getResult());
        assertTrue(response.getError(), response.getError().contains("NumberFormatException"));
        // An unknown method name with null parameters gives an error that mentions that name.
        assertTrue(sendIn(channel, new GenericInvokeRequest("java.lang.Math", "nope", null)).getError().contains("nope"));
        // a system request naming no entry of the handler, and an application request that is no invocation
        assertTrue(sendIn(channel, new AdfSystemRequest("nope", null)).getError().startsWith("No handler"));
        assertTrue(sendIn(channel, new AdfApplicationRequest("nope", null)).getError().startsWith("No handler"));
    }
}
