package oracle.adfmf.framework.event;

import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;

/**
 * Hands each property change of a framework bean on to the data change queue of the current
 * feature (none when no feature is current), named by the bean's scope and the property, e.g. "validationScope.invalidList".
 */
public class FrameworkPropertyChangeListener implements PropertyChangeListener
{
  /**
   * Registers a listener for the scope through the source's addPropertyChangeListener method.
   * @param source the bean to observe
   * @param scopeName the name its properties are reached under
   */
  public static void addFrameworkPropertyChangeListener(Object source, String scopeName)
  {
    try
    {
      // Looked up by reflection so any bean with a public
      // addPropertyChangeListener(PropertyChangeListener) can be observed; a missing method, or
      // one that throws, ends in an AdfException.
      source.getClass().getMethod("addPropertyChangeListener", PropertyChangeListener.class)
        .invoke(source, new FrameworkPropertyChangeListener(scopeName));
    }
    catch (ReflectiveOperationException e)
    {
      throw new AdfException(e);
    }
  }

  private FrameworkPropertyChangeListener(String scopeName)
  {
    this.scopeName = scopeName;
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
    // The feature is looked up when the change happens, not at registration, so the change goes to
    // the feature the changing thread is attached to.
    EmbeddedFeatureContext fc = EmbeddedFeatureContext.getInstance();
    if (fc != null)
    {
      // A new event with the qualified property name; source and values are those of the original.
      fc.getDataChangeManager().enqueue(fc.getId(), new PropertyChangeEvent(evt.getSource(),
          scopeName + '.' + evt.getPropertyName(), evt.getOldValue(), evt.getNewValue()));
    }
  }

  private final String scopeName;
}
