/*
 * Tests the VM channel layer: a manager's control channel and its channel registry, a channel's
 * printed send output and optional echo handler, delivery to a listening handler, message
 * numbering and the message's text form. The echo handler and its on/off flag are static on
 * VMChannelImpl, so they can feed this instance's received list. echoOff resets both after every
 * test.
 */
package com.oracle.vm.channel.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.oracle.vm.channel.VMChannel;
import com.oracle.vm.channel.VMChannelManager;
import com.oracle.vm.channel.VMChannelManagerFactory;
import com.oracle.vm.channel.VMMessage;

import org.junit.After;
import org.junit.Test;

public class VMChannelTest
{
  private final List<VMMessage> received = new ArrayList<VMMessage>();

  /**
   * Clearing both static echo settings stops one test's sends from landing in a later test's list.
   */
  @After
  public void echoOff()
  {
    VMChannelImpl.setUseEchoMessageHandler(false);
    VMChannelImpl.setEchoMessageHandler(null);
  }

  @Test
  public void managerInitGivesControlChannelDeliveringToTheMessageHandler() throws Exception
  {
    VMChannelManager manager = VMChannelManagerFactory.getChannelManager(null);
    // init returns the control channel, with ID 0, and the handler passed here is where that
    // channel's received messages go.
    VMChannel control = manager.init(null, received::add);
    assertEquals(0, control.getID());
    VMMessage msg = control.newMessage(1000, new byte[] { 1 });
    ((VMChannelImpl) control).receiveMessage(msg);
    assertEquals(1, received.size());
    assertSame(msg, received.get(0));
  }

  @Test
  public void managerCreatesReturnsAndDeletesChannels() throws Exception
  {
    VMChannelManager manager = VMChannelManagerFactory.getChannelManager(null);
    assertFalse(manager.channelExists(4711));
    // getChannel creates and registers the channel on first use and returns that same instance
    // afterwards.
    VMChannel ch = manager.getChannel(4711);
    assertTrue(manager.channelExists(4711));
    assertSame(ch, manager.getChannel(4711));
    manager.deleteChannel(ch);
    assertFalse(manager.channelExists(4711));
    // deleting a channel that is not registered does nothing
    manager.deleteChannel(new VMChannelImpl(4712));
    assertFalse(manager.channelExists(4712));
    // Once deleted, asking again creates a new channel, so the next line deletes it again and
    // leaves it unregistered.
    assertNotSame(ch, manager.getChannel(4711));
    manager.deleteChannel(ch);
  }

  @Test
  public void sendPrintsTheMessageAndEchoesWhenEchoIsOn() throws Exception
  {
    VMChannelImpl ch = new VMChannelImpl(7);
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // System.out is swapped for a UTF-8 buffer so the accented text can be matched; the finally
    // restores it even if a send throws.
    System.setOut(new PrintStream(buffer, true, "UTF-8"));
    try
    {
      VMChannelImpl.setEchoMessageHandler(received::add);
      ch.sendMessage("héllo".getBytes(StandardCharsets.UTF_8));
      // The handler is set but the flag is still off, so the first send only prints.
      assertTrue(received.isEmpty());
      // With the flag on, the next send prints and also hands the message to the echo handler, so
      // exactly one message is recorded.
      VMChannelImpl.setUseEchoMessageHandler(true);
      ch.sendMessage(ch.newMessage(1000, "again".getBytes(StandardCharsets.UTF_8)));
    }
    finally
    {
      System.setOut(out);
    }
    String printed = buffer.toString("UTF-8");
    // Each send prints "CH: ", the channel ID and the body as text.
    assertTrue(printed, printed.contains("CH: 7 héllo"));
    assertTrue(printed, printed.contains("CH: 7 again"));
    assertEquals(1, received.size());
    assertEquals("again", new String(received.get(0).getBody().getData(), StandardCharsets.UTF_8));
  }

  @Test
  public void receiveDeliversToTheListeningHandler()
  {
    VMChannelImpl ch = new VMChannelImpl(8);
    // A channel that is listening passes each received message, as the same object, to its
    // handler.
    ch.startListening(received::add);
    VMMessage msg = ch.newMessage(1000, new byte[] { 2 });
    ch.receiveMessage(msg);
    assertEquals(1, received.size());
    assertSame(msg, received.get(0));
  }

  @Test
  public void messageHeaderBodyHexDumpAndControlFlag()
  {
    VMMessageImpl msg = new VMMessageImpl(1000, 3, 9, 42, new byte[] { 10, 16, -1, -128 });
    // Body bytes dump as two-digit lower-case hex, so -1 shows as 0xff and -128 as 0x80.
    assertTrue(msg.toString(), msg.toString().contains("body: {0x0a, 0x10, 0xff, 0x80}"));
    assertTrue(msg.isControlMessage());
    // Built with the leading 1000 the message is a control message; the four-argument form is not.
    assertFalse(new VMMessageImpl(3, 9, 43, new byte[0]).isControlMessage());
    // The header reports false even when its message is a control message.
    assertFalse(((VMMessageHeaderImpl) msg.getHeader()).isControlMessage());
  }

  @Test
  public void newMessageNumbersTheChannelsMessages()
  {
    VMChannelImpl ch = new VMChannelImpl(5);
    VMMessage first = ch.newMessage(1000, new byte[0]);
    VMMessage second = ch.newMessage(1000, new byte[0]);
    assertEquals(5, first.getHeader().getChannelID());
    // Message IDs within a channel are consecutive: the second is the first plus one.
    assertEquals(first.getHeader().getMessageID() + 1, second.getHeader().getMessageID());
  }
}
