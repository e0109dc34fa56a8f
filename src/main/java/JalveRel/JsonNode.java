/*
 * Mutable JSON tree node that holds its children in order and serializes itself. Every constructor
 * ends in the four-argument one, which validates the type and value type through the setters.
 * addChild links the child's parent, and write recurses over the children, quoting strings and
 * member names and copying raw values as they are.
 */
package JalveRel;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a JSON tree: an object, an array or a value, named by its member name in its parent
 * object. A value is a string (VALUE_STRING, unescaped) or a token as written (VALUE_RAW).
 */
public class JsonNode
{
    public static final int TYPE_OBJECT = 0;
    public static final int TYPE_ARRAY = 1;
    public static final int TYPE_VALUE = 2;
    public static final int VALUE_STRING = 0;
    public static final int VALUE_RAW = 1;

    public JsonNode(int type)
        throws FunctionException
    {
        // The chained constructors default the name to empty, the value to null and the value type
        // to VALUE_RAW.
        this(type, "");
    }

    public JsonNode(int type, String name)
        throws FunctionException
    {
        this(type, name, null);
    }

    public JsonNode(int type, String name, String value)
        throws FunctionException
    {
        this(type, name, value, VALUE_RAW);
    }

    public JsonNode(int type, String name, String value, int valueType)
        throws FunctionException
    {
        setType(type);
        setValueType(valueType);
        this.name = name;
        this.value = value;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
        throws FunctionException
    {
        // Accepts only TYPE_OBJECT through TYPE_VALUE, that is 0 to 2.
        if (type < TYPE_OBJECT || type > TYPE_VALUE)
            throw new FunctionException("JsonNode", "Unknown node type " + type + ".");
        this.type = type;
    }

    public int getValueType()
    {
        return valueType;
    }

    public void setValueType(int valueType)
        throws FunctionException
    {
        if (valueType != VALUE_STRING && valueType != VALUE_RAW)
            throw new FunctionException("JsonNode", "Unknown value type " + valueType + ".");
        this.valueType = valueType;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public JsonNode getParent()
    {
        return parent;
    }

    public void setParent(JsonNode parent)
    {
        this.parent = parent;
    }

    public List<JsonNode> getChildren()
    {
        // Gives the node's own list, so changing it changes the node; nodes added through it get
        // no parent.
        return children;
    }

    public JsonNode getChild(int index)
    {
        return children.get(index);
    }

    public void addChild(JsonNode child)
    {
        child.parent = this;
        children.add(child);
    }

    /**
     * Writes the node as JSON; pretty puts each member or element on a line of its own, indented
     * two spaces past indent.
     */
    public void write(String indent, StringBuilder sb, boolean pretty)
    {
        if (type == TYPE_VALUE)
        {
            // A raw value is appended as it is, so a null value prints as null.
            if (valueType == VALUE_STRING)
                quote(value, sb);
            else
                sb.append(value);
            return;
        }
        String inner = pretty ? indent + "  " : indent;
        sb.append(type == TYPE_OBJECT ? '{' : '[');
        for (int x = 0; x < children.size(); x++)
        {
            if (x > 0)
                sb.append(',');
            if (pretty)
                sb.append('\n').append(inner);
            if (type == TYPE_OBJECT)
            {
                quote(children.get(x).name, sb);
                sb.append(pretty ? ": " : ":");
            }
            children.get(x).write(inner, sb, pretty);
        }
        // For example, pretty output with indent "" writes {"a":1} as {, a newline, two spaces,
        // "a": 1, a newline, then }; an empty container stays {} or [].
        if (pretty && !children.isEmpty())
            sb.append('\n').append(indent);
        sb.append(type == TYPE_OBJECT ? '}' : ']');
    }

    private static void quote(String text, StringBuilder sb)
    {
        sb.append('"');
        for (int x = 0; x < text.length(); x++)
        {
            char c = text.charAt(x);
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c < ' ')
                sb.append(String.format("\\u%04x", (int)c));
            else
                sb.append(c);
        }
        sb.append('"');
    }

    private int type;
    private int valueType;
    private String name;
    private String value;
    private JsonNode parent;
    private final List<JsonNode> children = new ArrayList<JsonNode>();
}
