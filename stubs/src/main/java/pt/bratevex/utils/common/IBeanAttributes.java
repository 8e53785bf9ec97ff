/*
 * Stand-in for outside code (pt.bratevex.utils, not available): attribute access by name, with
 * only the members the module calls.
 */
package pt.bratevex.utils.common;

/**
 * A bean whose attributes can be read and written by name (dotted paths reach related beans).
 */
public interface IBeanAttributes {

	Object getAttribute(String name);

	String getAttributeAsString(String name);

	void setAttributeFromString(String name, String value);
}
