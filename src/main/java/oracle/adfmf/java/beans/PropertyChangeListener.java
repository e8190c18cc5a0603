package oracle.adfmf.java.beans;

import java.util.EventListener;

/**
 * Told of each change of a bound property of the bean it is registered on.
 */
public interface PropertyChangeListener extends EventListener
{
  /**
   * Called on the firing thread, in the order listeners were added.
   */
  void propertyChange(PropertyChangeEvent evt);
}
