package oracle.adfmf.metadata.bean;

import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class handles the metadata of a (virtual) bean, a JavaBean element:
 * <pre>
 * &lt;JavaBean id="Weather" Package="com.example"&gt;
 *   &lt;Method name="getForecast" InputBeanClass="com.example.ForecastQuery"/&gt;
 *   &lt;Method name="getCity"&gt;&lt;Parameter name="zip" type="string"/&gt;&lt;/Method&gt;
 * &lt;/JavaBean&gt;
 * </pre>
 */
public class JavaBeanDefinition extends XmlAnyDefinition
{
  public JavaBeanDefinition(XmlAnyDefinition parent)
  {
    super(parent);
  }

  /**
   * @return the bean's name within its package
   */
  public String getId()
  {
    return (String)getAttributeValue("id");
  }

  public String getPackage()
  {
    return (String)getAttributeValue("Package");
  }

  /**
   * @return the package and the id, the name the bean is looked up by
   */
  public String getBeanClass()
  {
    // Package "com.example" with id "Weather" gives "com.example.Weather"; without a Package
    // attribute the result is the id alone.
    return getPackage() == null ? getId() : getPackage() + "." + getId();
  }

  /**
   * @return the Method elements, in document order
   */
  public List getMethods()
  {
    // Each entry is a Method element, read with its own attributes and parameters.
    return getChildDefinitions("Method");
  }
}
