/*
 * Stand-in for the kSOAP2 library's PropertyInfo, which no registry here serves: only the members
 * this project uses. It describes one property (an XML attribute here): its name, namespace and
 * type.
 */
package org.ksoap2.serialization;

public class PropertyInfo
{
  public String name;
  public String namespace;
  public Object type;

  public PropertyInfo()
  {
  }
}
