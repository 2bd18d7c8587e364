package unnamed;

/**
 * XmlAttribute represents a single attribute in an tag XML node.
 */
public class XmlAttribute {
    /**
     * Namespace of this XML attribute.
     */
    String namespace;
    /**
     * Attribute name of this attribute.
     */
    String name;
    /**
     * Value of this XML attribute.
     */
    String value;

    /**
     * Creates an XML attribute with the given namespace, name and value.
     *
     * @param namespace the attribute's namespace
     * @param name the name of the attribute
     * @param value the value of the XML attribute
     */
    public XmlAttribute(String namespace, String name, String value) {
        // A null namespace is stored as "", which toString treats as having no namespace.
        this.namespace = (namespace != null) ? namespace : "";
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the value of this attribute.
     *
     * @return the value of this attribute
     */
    public String getValue() {
        return value;
    }

     /**
     * Returns the attribute name.
     *
     * @return the attribute name
     */ 
    public String getName() {
        return name;
    }

    /**
     * Returns a string representation of this attribute.
     *
     * @return a string representation of this attribute
     */
    public java.lang.String toString() {
        // The namespace is shown only when it is not empty, as in {ns}name="value". A null value
        // prints as "null".
        return new StringBuffer().append("").append(!namespace.equals("") ? new StringBuffer().append("{").append(namespace).append("}").append(name).toString() : name).append("=").append("\"").append(value).append("\"").toString();
    }
}
