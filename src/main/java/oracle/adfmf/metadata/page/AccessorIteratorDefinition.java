package oracle.adfmf.metadata.page;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class handles an iterator element of a page definition: the collection of a bean class.
 */
public class AccessorIteratorDefinition extends XmlAnyDefinition
{
  public AccessorIteratorDefinition(XmlAnyDefinition parent)
  {
    // Only BeanClass has an accessor here; the rest is read through the base class.
    super(parent);
  }

  /**
   * @return the bean class of the iterator's rows
   */
  public String getBeanClass()
  {
    return (String)getAttributeValue("BeanClass");
  }
}
