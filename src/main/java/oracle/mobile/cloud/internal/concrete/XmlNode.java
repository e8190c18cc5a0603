/*
 * Wraps one XmlAnyDefinition element and exposes its tag, attributes, text and direct children.
 * Child lookups walk the element's children in document order and wrap each match in a new
 * XmlNode, so nothing is cached between calls. Name matching ignores case. getMap flattens the
 * direct children into a tag-to-text map and skips children whose text is null or empty.
 */
package oracle.mobile.cloud.internal.concrete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 *  This class represent XML node as dynamic values map 
 *  Implementation based on ADF-MX XmlAnyDefinition
 * 
 */
public class XmlNode {
    private XmlAnyDefinition node;
	public XmlNode(XmlAnyDefinition node) {
		super();
		this.node = node;
	}
	
	public String getTag(){
	    return node.getElementName();	    
    }
	
	public String getAttributeValue(String name) {
        // A non-String attribute value throws ClassCastException here. A null value is returned as
        // null.
        return (String)node.getAttributeValue(name);   
    }
    
    public String getText() {
	    return node.getText();   
	}
	
    /**
     * When tags repeat, the later child overwrites the earlier one. For example, <a>1</a><a>2</a>
     * yields a→"2".
     */
    public Map getMap(){
        List list = node.getChildren();
         HashMap map = new HashMap();
         for ( int i = 0; i < list.size(); i++) {
             XmlAnyDefinition elem = (XmlAnyDefinition)list.get(i);   
             String text = elem.getText();
             if ( text != null && text.length() > 0)
                 map.put(elem.getElementName(), elem.getText());
         }
         return map;
     } 
   
    public List getChildren() {
        List list  = node.getChildren();
        List<XmlNode> w_list = new ArrayList<XmlNode>();
        for ( int i = 0; i < list.size(); i++) {
			  XmlAnyDefinition elem = (XmlAnyDefinition)list.get(i);
			  w_list.add(new XmlNode(elem));
		  }
        return w_list;
    }
     
    /**
     * Only the first case-insensitive match is returned, so "ITEM" finds <item>. If nothing
     * matches, the result is null.
     */
    public XmlNode getChild(String name) {
		  List list  = node.getChildren();
		  XmlNode w_item = null;
 
		  for (int i = 0; i < list.size(); i++) {
			  XmlAnyDefinition elem = (XmlAnyDefinition)list.get(i);   
			  if ( elem.getElementName().equalsIgnoreCase(name)) {
				  w_item =  new XmlNode(elem);
				  break;
			  }
		  }
		  return w_item;
	}
    
    /**
     * All matches are kept in order. If nothing matches, the result is an empty list.
     */
    public List getChildren(String name) {
        List list  = node.getChildren();
        List<XmlNode> w_list = new ArrayList<XmlNode>();
        for (int i = 0; i < list.size(); i++) {
            XmlAnyDefinition elem = (XmlAnyDefinition)list.get(i);   
            if (elem.getElementName().equalsIgnoreCase(name)) {
                w_list.add( new XmlNode(elem));
             }
        }
        return w_list;
    }
}
