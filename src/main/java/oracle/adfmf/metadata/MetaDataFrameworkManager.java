package oracle.adfmf.metadata;

import java.io.IOException;
import java.io.InputStream;

import oracle.adfmf.metadata.bean.JavaBeanDefinition;
import oracle.adfmf.util.KXmlUtil;
import oracle.adfmf.util.Utility;

/**
 * Finds the application's metadata. A bean's definition is the resource named by its class, dots
 * made slashes, with ".xml" added (com/example/Weather.xml for com.example.Weather), read through
 * the application class loader.
 */
public class MetaDataFrameworkManager
{
  public static MetaDataFrameworkManager getInstance()
  {
    return instance;
  }

  /**
   * @return the bean's definition, or null when there is none
   */
  public JavaBeanDefinition getJavaBeanDefinitionByName(String beanClass)
  {
    if (beanClass == null)
    {
      // A null class name has no definition.
      return null;
    }
    // If the stream is null, try-with-resources skips closing it.
    try (InputStream in = Utility.getResourceAsStream(beanClass.replace('.', '/') + ".xml"))
    {
      return (JavaBeanDefinition)KXmlUtil.getInstance().loadFromXml(in, JavaBeanDefinition.class, "JavaBean");
    }
    catch (IOException e)
    {
      // A failure to read or close the resource counts as no definition.
      return null;
    }
  }

  private static final MetaDataFrameworkManager instance = new MetaDataFrameworkManager();
}
