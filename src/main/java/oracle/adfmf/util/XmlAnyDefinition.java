package oracle.adfmf.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;

/**
 * A generic XML element: its name as written (prefix included), its attributes, its child elements
 * in document order and its trimmed text. Subclasses wrap an element and add typed getters.
 *
 * Child elements are found by name ignoring the prefix and the letter case; attribute names match
 * exactly.
 */
public class XmlAnyDefinition
{
  /**
   * Wraps the given element: the wrapper sees its name, attributes, children and text. A null
   * parent gives an empty element.
   *
   * @param parent the element to wrap, may be null
   */
  public XmlAnyDefinition(XmlAnyDefinition parent)
  {
    if (parent != null)
    {
      elementName = parent.elementName;
      // The attribute maps are copied, so attributes added to the wrapper don't reach the wrapped
      // element. The children list is shared, so a child added to either shows in both.
      attributes.putAll(parent.attributes);
      attributeInfo.putAll(parent.attributeInfo);
      children = parent.children;
      text = parent.text;
    }
  }

  /**
   * Wraps the given element, as {@link #XmlAnyDefinition(XmlAnyDefinition)}; the names of the
   * known attributes and children do not restrict what is read.
   */
  public XmlAnyDefinition(XmlAnyDefinition parent, String[] attributes, String[] children)
  {
    this(parent);
  }

  /**
   * @return the attribute's value, or null when the element has no such attribute
   */
  public Object getAttributeValue(String name)
  {
    return attributes.get(name);
  }

  /**
   * @return the description of the attribute, or null when the element has no such attribute
   */
  public PropertyInfo getAttributeDetailInformation(String name)
  {
    return attributeInfo.get(name);
  }

  /**
   * Adds or replaces the attribute named by the property info.
   */
  public void addAttribute(PropertyInfo info, Object value)
  {
    // Keyed by name alone, so two attributes that differ only in namespace overwrite each other.
    attributes.put(info.name, value);
    attributeInfo.put(info.name, info);
  }

  /**
   * @return the first child element of that name, or null
   */
  public XmlAnyDefinition getChildDefinition(String elementName)
  {
    for (XmlAnyDefinition child : children)
    {
      if (nameMatches(child.elementName, elementName))
      {
        return child;
      }
    }
    return null;
  }

  /**
   * @return the first child element of that name whose attribute has the given value, or null
   */
  public XmlAnyDefinition getChildDefinition(String elementName, String attributeName, String value)
  {
    // Without this, value.equals would throw. A null value also never selects a child just because
    // it lacks the attribute.
    if (value == null)
    {
      return null;
    }
    for (XmlAnyDefinition child : children)
    {
      // Compared with equals on the stored object, so a value stored as a String matches only a
      // String.
      if (nameMatches(child.elementName, elementName) && value.equals(child.getAttributeValue(attributeName)))
      {
        return child;
      }
    }
    return null;
  }

  /**
   * @return every child element of that name, in document order; empty when there is none
   */
  public List getChildDefinitions(String elementName)
  {
    List<XmlAnyDefinition> found = new ArrayList<XmlAnyDefinition>();
    for (XmlAnyDefinition child : children)
    {
      if (nameMatches(child.elementName, elementName))
      {
        found.add(child);
      }
    }
    return found;
  }

  /**
   * @return the child elements in document order, never null
   */
  public List getChildren()
  {
    // A read-only view that reflects later additions; changes go through addChild.
    return Collections.unmodifiableList(children);
  }

  public String getElementName()
  {
    return elementName;
  }

  /**
   * @return the element's own text, trimmed; null when it has none
   */
  public String getText()
  {
    return text;
  }

  /**
   * @return true when the written name, its prefix left out, is the wanted name in any letter case
   */
  public static boolean nameMatches(String written, String wanted)
  {
    if (written == null || wanted == null)
    {
      return false;
    }
    // Example: "a:Source" matches "source". A name with no colon is used whole, because
    // lastIndexOf gives -1 and the substring starts at 0.
    return written.substring(written.lastIndexOf(':') + 1).equalsIgnoreCase(wanted.substring(wanted.lastIndexOf(':') + 1));
  }

  /**
   * Package-private, so only code in this package, such as KXmlUtil, builds elements.
   */
  void setElementName(String elementName)
  {
    this.elementName = elementName;
  }

  void addChild(XmlAnyDefinition child)
  {
    children.add(child);
  }

  void setText(String text)
  {
    this.text = text;
  }

  private String elementName;
  private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
  private final Map<String, PropertyInfo> attributeInfo = new HashMap<String, PropertyInfo>();
  /**
   * Not final, because a wrapper takes over the wrapped element's list.
   */
  private List<XmlAnyDefinition> children = new ArrayList<XmlAnyDefinition>();
  private String text;
}
