package oracle.adfmf.util;

import java.io.InputStream;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.PropertyInfo;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import oracle.adfmf.util.logging.Trace;

/**
 * Loads an XML document into a tree of {@link XmlAnyDefinition} elements. The parse is
 * namespace-unaware: names keep their prefixes and xmlns declarations are plain attributes.
 */
public class KXmlUtil
{
  public static KXmlUtil getInstance()
  {
    return instance;
  }

  /**
   * Parses the stream and returns its document element, wrapped by the given class (a subclass of
   * XmlAnyDefinition with a constructor taking its element).
   *
   * @return the root, or null when the document element is not the one asked for or the stream
   *         does not parse
   */
  public Object loadFromXml(InputStream in, Class clazz, String rootElementName)
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Without namespace awareness, getNodeName returns the prefixed name, and nameMatches strips
      // the prefix when comparing.
      factory.setNamespaceAware(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // DefaultHandler ignores warnings and recoverable errors and throws on fatal ones. This
      // replaces the parser's default reporting to standard error.
      builder.setErrorHandler(new DefaultHandler());
      Element root = builder.parse(in).getDocumentElement();
      // Prefix and letter case are ignored, so xliff, XLIFF and x:xliff all match "xliff".
      if (!XmlAnyDefinition.nameMatches(root.getNodeName(), rootElementName))
      {
        return null;
      }
      XmlAnyDefinition definition = build(root);
      if (clazz == null || clazz == XmlAnyDefinition.class)
      {
        return definition;
      }
      // The class needs a public constructor taking an XmlAnyDefinition. Without one, the
      // exception is caught below and null is returned.
      return clazz.getConstructor(XmlAnyDefinition.class).newInstance(definition);
    }
    catch (Exception e)
    {
      // Every failure, whether parsing or reflection, gives null, and the reason is logged only at
      // FINE.
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        Trace.log(Utility.FrameworkLogger, Level.FINE, KXmlUtil.class, "loadFromXml", e.toString());
      }
      return null;
    }
  }

  private static XmlAnyDefinition build(Element element)
  {
    XmlAnyDefinition definition = new XmlAnyDefinition(null);
    definition.setElementName(element.getNodeName());
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      Node attribute = attributes.item(i);
      PropertyInfo info = new PropertyInfo();
      info.name = attribute.getNodeName();
      // Attributes are kept under their prefixed names with no namespace and typed as string,
      // because the parse resolves no namespaces.
      info.namespace = "";
      info.type = "string";
      definition.addAttribute(info, attribute.getNodeValue());
    }
    StringBuilder text = null;
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Node node = nodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        definition.addChild(build((Element) node));
      }
      else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
      {
        // Text and CDATA pieces are joined across interleaved child elements, so <a>x<b/>y</a>
        // gives "xy". Comments are dropped.
        text = (text == null) ? new StringBuilder() : text;
        text.append(node.getNodeValue());
      }
    }
    if (text != null)
    {
      // Trimmed only after the pieces are joined, so blanks between pieces remain. An element with
      // only whitespace text gets "", not null.
      definition.setText(text.toString().trim());
    }
    return definition;
  }

  private static final KXmlUtil instance = new KXmlUtil();
}
