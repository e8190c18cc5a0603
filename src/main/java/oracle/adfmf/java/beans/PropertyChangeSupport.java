package oracle.adfmf.java.beans;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the property change listeners of a bean and fires its changes to them, synchronously and in
 * the order they were added. A change is fired unless the old and the new value are both non-null
 * and equal.
 */
public class PropertyChangeSupport
{
  public PropertyChangeSupport(Object source)
  {
    this.source = source;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    // A null listener is ignored, so firing never meets one.
    if (listener != null)
    {
      listeners.add(listener);
    }
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    // Removes one occurrence; a listener added twice is still told once per change.
    listeners.remove(listener);
  }

  public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    // A null on either side, even on both, is always fired, since an unknown value may have
    // changed.
    if (oldValue != null && newValue != null && oldValue.equals(newValue))
    {
      return;
    }
    PropertyChangeEvent evt = new PropertyChangeEvent(source, propertyName, oldValue, newValue);
    // The copy-on-write list lets a listener add or remove listeners while it is told; this loop
    // keeps the list as it was when firing began.
    for (PropertyChangeListener listener : listeners)
    {
      listener.propertyChange(evt);
    }
  }

  private final Object source;
  private final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<PropertyChangeListener>();
}
