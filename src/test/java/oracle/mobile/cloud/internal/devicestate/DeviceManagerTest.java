/*
 * Drives the device controller with battery, call and connectivity events and reads the resulting
 * state from the agent, both taken from DeviceManager. The tests show that a low battery with
 * status 3 gives CRITICAL, a ringing or off-hook call gives BUSY, CRITICAL outranks BUSY, and
 * connectivity is reduced to one status number. Because the controller and agent keep their state
 * between tests, reset brings them back to REGULAR after each test. The listener records each
 * change as previous>current.
 */
package oracle.mobile.cloud.internal.devicestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class DeviceManagerTest
{
  private final DeviceController device = DeviceManager.getController();
  private final DeviceStateAgent agent = DeviceManager.getAgent();
  private final List<String> moves = new ArrayList<String>();
  private final OnDeviceChangeStateListener listener = new DeviceStateChangedAdapter()
  {
    public void onStateChange(DeviceStateChangeEventData d)
    {
      moves.add(d.getPrevioursState() + ">" + d.getCurrState());
    }
  };

  /**
   * The agent's level is level divided by scale, e.g. 20 of 200 gives 0.1; in these tests status 3
   * lets a low battery make CRITICAL and status 2 ends it.
   */
  private static EventData battery(int level, int scale, int status)
  {
    EventData d = new EventData();
    d.putInt("level", level);
    d.putInt("scale", scale);
    d.putInt("status", status);
    return d;
  }

  /** A call state as a bridge builds it: equal to the literal, never the same object. */
  private static EventData call(String state)
  {
    EventData d = new EventData();
    d.putString("STATE_KEY", new String(state.toCharArray()));
    return d;
  }

  private static EventData comm(String... flags)
  {
    EventData d = new EventData();
    for (String f : flags)
    {
      // Each named flag is set true; flags not named stay absent.
      d.putBoolean(f, Boolean.TRUE);
    }
    return d;
  }

  /** Back to REGULAR and the start readings: idle, battery unknown (-1, status 4), offline. */
  @After
  public void reset()
  {
    // Removed first so the listener does not stay registered on the agent after this test.
    agent.removeStateChangeListener(listener);
    // A full battery with status 2 comes first to end CRITICAL, then IDLE ends BUSY, before the
    // unknown battery and offline readings are set.
    device.onBatteryChanged(battery(100, 100, 2));
    device.onCallEvent(call("IDLE"));
    device.onBatteryChanged(battery(-1, 1, 4));
    device.onCommEvent(comm("noConnectivity"));
    assertEquals("REGULAR", agent.deviceState());
  }

  @Test
  public void lowUnpluggedBatteryIsCriticalUntilPluggedIn()
  {
    agent.addStateChangeListener(listener);
    device.onCallEvent(call("IDLE"));
    device.onBatteryChanged(battery(20, 200, 3));
    assertEquals("CRITICAL", agent.deviceState());
    assertEquals(0.1f, agent.batteryLevel(), 0.001f);
    assertEquals(3, agent.chargingStatus());
    device.onBatteryChanged(battery(20, 200, 2));
    // Exactly two moves: into CRITICAL and out of it.
    assertEquals(Arrays.asList("REGULAR>CRITICAL", "CRITICAL>REGULAR"), moves);
  }

  @Test
  public void callIsBusyUntilItEndsAndRemovedListenerHearsNothing()
  {
    agent.addStateChangeListener(listener);
    // 80 of 100 is not low, so only the call moves the state.
    device.onBatteryChanged(battery(80, 100, 3));
    device.onCallEvent(call("RINGING"));
    assertEquals("BUSY", agent.deviceState());
    assertEquals("RINGING", agent.callStatus());
    device.onCallEvent(call("IDLE"));
    assertEquals(Arrays.asList("REGULAR>BUSY", "BUSY>REGULAR"), moves);
    agent.removeStateChangeListener(listener);
    device.onCallEvent(call("OFFHOOK"));
    assertEquals("BUSY", agent.deviceState());
    // OFFHOOK still gives BUSY, but the removed listener recorded nothing.
    assertEquals(2, moves.size());
  }

  @Test
  public void criticalWinsOverBusyAndChargingLeavesBusyWhenIdle()
  {
    device.onCallEvent(call("OFFHOOK"));
    device.onBatteryChanged(battery(10, 100, 3));
    device.onCallEvent(call("IDLE"));
    device.onCallEvent(call("RINGING"));
    // Both calls come while the battery is low, and CRITICAL holds over BUSY.
    assertEquals("CRITICAL", agent.deviceState());
    device.onBatteryChanged(battery(10, 100, 2));
    // Status 2 ends CRITICAL, and the ringing call leaves the state at BUSY.
    assertEquals("BUSY", agent.deviceState());
    // level unknown when the call ends: BUSY is left on the next charging event
    device.onBatteryChanged(battery(-1, 1, 4));
    device.onCallEvent(call("IDLE"));
    device.onBatteryChanged(battery(50, 100, 2));
    assertEquals("REGULAR", agent.deviceState());
  }

  @Test
  public void connectivityPrefersNoneThenWiFiThen3G()
  {
    device.onCommEvent(comm("3G"));
    // 3G alone gives 2 and counts as online; WiFi beside 3G gives 1, and noConnectivity gives 0
    // even next to WiFi, which counts as offline.
    assertEquals(2, agent.commStatus());
    assertFalse(agent.isOffline());
    device.onCommEvent(comm("WiFi", "3G"));
    assertEquals(1, agent.commStatus());
    device.onCommEvent(comm("noConnectivity", "WiFi"));
    assertEquals(0, agent.commStatus());
    assertTrue(agent.isOffline());
  }
}
