/*
 * Decodes each VMMessage body into an ADF message and acts on its kind. Responses are handed to an
 * optional ResponseReceiver, and requests are answered by building an AdfResponse and sending it
 * through the feature context's back channel. Both handle and setResponseReceiverRef synchronize
 * on the handler, so swapping the receiver cannot interleave with a message being processed.
 */
package com.oracle.vm.channel;

import oracle.adfmf.framework.AdfChannel;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.contract.adf.AdfMessageHandlerFactory;
import oracle.adfmf.framework.contract.adf.application.EmbeddedTestGenericInvokeRequestHandler;
import oracle.adfmf.framework.contract.adf.application.GenericInvokeRequest;
import oracle.adfmf.framework.contract.adf.application.GenericInvokeRequestHandler;
import oracle.adfmf.framework.message.adf.AdfMessage;
import oracle.adfmf.framework.message.adf.AdfRequest;
import oracle.adfmf.framework.message.adf.AdfResponse;
import oracle.adfmf.util.Utility;

public class EchoMessageHandler
  implements VMMessageHandler
{

  public EchoMessageHandler()
  {
    super();
  }

  /**
   * Sets the optional response receiver reference. If this field is set, response messages handled here are passed to it.
   * 
   * @param responseReceiverRef receiver of response messages
   */
  public synchronized void setResponseReceiverRef(ResponseReceiver responseReceiverRef)
  {
    this.responseReceiverRef = responseReceiverRef;
  }

  /**
   * Responses are passed to the response receiver; requests are answered through the back channel.
   */
  public synchronized void handle(final VMMessage vmMessage)
  {
    byte[] data = vmMessage.getBody().getData();
    String text = Utility.bytesToString(data);
    AdfMessage msg = AdfMessageHandlerFactory.getAdfMessage(text);

    // A message that is neither a response nor a request matches neither branch and is dropped
    // without a reply.
    if (msg.isResponseMessage())
    {
      // With no receiver set, an incoming response is discarded.
      if (responseReceiverRef != null)
      {
        // The response is stored before the ready flag is raised, so a thread that polls
        // isResponseReady and sees true then finds the message in getResponse.
        responseReceiverRef.setResponse(msg);
        responseReceiverRef.setResponseReady(true);
      }
    }
    else if (msg.isRequestMessage())
    {
      AdfChannel backChannel = FeatureContextManagerFactory.getInstance().getBackChannel();
      AdfResponse adfResponse = null;
      // GenericInvokeRequest messages are run through the embedded test handler; any other request
      // is answered with the default response from createResponse.
      if (msg instanceof GenericInvokeRequest) 
      {
        GenericInvokeRequestHandler girh = new EmbeddedTestGenericInvokeRequestHandler((GenericInvokeRequest)msg);
        adfResponse = girh.process(null);
      }
      else
        adfResponse = ((AdfRequest)msg).createResponse();
      // The response is wrapped as a VMMessage by the back channel and then passed to that
      // channel's own handle method.
      VMMessage vmResponse = backChannel.createNewVMMessage(adfResponse);
      backChannel.handle(vmResponse);
    }
  }

  // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Private fields
  // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private ResponseReceiver responseReceiverRef = null;

}
