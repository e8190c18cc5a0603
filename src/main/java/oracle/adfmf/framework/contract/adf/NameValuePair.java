/*
 * Holds a mutable name and value pair; both start null and the setters check nothing.
 */
package oracle.adfmf.framework.contract.adf;

/**
 * A name and its value.
 */
public class NameValuePair
{
  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public Object getValue()
  {
    return value;
  }

  public void setValue(Object value)
  {
    this.value = value;
  }

  private String name;
  /**
   * Untyped, so callers cast it to the type they expect.
   */
  private Object value;
}
