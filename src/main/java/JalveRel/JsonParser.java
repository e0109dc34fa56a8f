/*
 * Parses JSON by recursive descent over text with a single cursor, pos, reporting events to the
 * listener as it goes and building JsonNode trees when buildDom is set. parse resets the cursor,
 * reads one value and requires only whitespace after it. Only then does it install the tree as
 * document and as the XPath cursor current, which the XPath members read and setXPath moves. find
 * walks a path step by step from document, so after a parse with building turned off every lookup
 * gives null.
 */
package JalveRel;

/**
 * Reads JSON text, reports it to a JsonEventListener (which may be null), and keeps the document
 * for the XPath members unless setBuildDom(false) is called. Settings, by config("Name=Value"):
 * FireEventsOnBrackets (default False) reports where objects and arrays open and close;
 * CacheContent (default True) keeps each object's and array's source text as its getText.
 * <p>
 * XPath: "$" or "/json" (any case) for the root, then ".name", "/name", "['name']" and "[i]"
 * (from 0). getNodeType gives 0 for an object, 1 array, 2 string, 3 number, 4 boolean, 5 null.
 */
public class JsonParser
{
    public JsonParser(JsonEventListener listener)
    {
        this.listener = listener;
    }

    public void setBuildDom(boolean buildDom)
    {
        this.buildDom = buildDom;
    }

    public void config(String setting)
    {
        // The setting must contain '='. Any value other than true, in any case, turns the setting
        // off, and unknown names are ignored.
        int at = setting.indexOf('=');
        String name = setting.substring(0, at).trim();
        boolean on = setting.substring(at + 1).trim().equalsIgnoreCase("true");
        if (name.equalsIgnoreCase("FireEventsOnBrackets"))
            fireEventsOnBrackets = on;
        else if (name.equalsIgnoreCase("CacheContent"))
            cacheContent = on;
    }

    public void parse(String json)
        throws FunctionException
    {
        text = json;
        pos = 0;
        if (listener != null)
        {
            listener.onBeginDocument();
            // The document itself starts first, as a member does, so that a root array is seen.
            listener.onStart("json");
        }
        // The root is read as a member named json, not as an array element, so it gets no
        // onPrimitive("").
        JsonNode root = readValue("json", false);
        skipSpace();
        // Anything other than whitespace after the root value, such as a second value, is an
        // error.
        if (pos < text.length())
            throw unexpected();
        // A failed parse leaves document, current and xpath as the previous successful parse set
        // them, since they are assigned only here.
        document = root;
        current = root;
        xpath = "$";
        if (listener != null)
            listener.onEndDocument();
    }

    public boolean hasXPath(String path)
        throws FunctionException
    {
        return find(path) != null;
    }

    public void setXPath(String path)
        throws FunctionException
    {
        JsonNode node = find(path);
        if (node == null)
            throw new FunctionException("JsonParser", "The document has no node at " + path + ".");
        current = node;
        xpath = path;
    }

    public String getXPath()
    {
        return xpath;
    }

    public int getNodeType()
    {
        // The object and array type codes equal TYPE_OBJECT and TYPE_ARRAY, 0 and 1.
        if (current.getType() != JsonNode.TYPE_VALUE)
            return current.getType();
        if (current.getValueType() == JsonNode.VALUE_STRING)
            return 2;
        String token = current.getValue();
        // Raw tokens have already passed the parser's pattern, so anything other than null, true
        // or false is a number; for example, -1.5e3 gives 3.
        return token.equals("null") ? 5 : token.equals("true") || token.equals("false") ? 4 : 3;
    }

    public int getChildCount()
    {
        return current.getChildren().size();
    }

    public String getChildName(int index)
    {
        // Array elements are named by the empty string.
        return current.getChild(index).getName();
    }

    public String getText()
    {
        // For an object or array, this is its source text when CacheContent was on, and null
        // otherwise.
        return current.getValue();
    }

    /**
     * Reads one value at pos and gives its node, or null when no document is built.
     */
    private JsonNode readValue(String name, boolean element)
        throws FunctionException
    {
        skipSpace();
        int start = pos;
        char open = pos < text.length() ? text.charAt(pos) : ' ';
        if (open != '{' && open != '[')
        {
            String token = readToken();
            // Quoted strings pass unchecked here. Other tokens must be true, false, null or a
            // number, so tru or an unquoted word is refused.
            if (!token.startsWith("\"") && !token.matches("true|false|null|-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?"))
                throw unexpected();
            if (listener != null)
            {
                listener.onString(token);
                // Only array elements get onPrimitive("") here; members get theirs, with the
                // member name, from the enclosing object loop.
                if (element)
                    listener.onPrimitive("");
            }
            if (!buildDom)
                return null;
            return token.startsWith("\"")
                ? new JsonNode(JsonNode.TYPE_VALUE, name, StringUtil.unescape(token.substring(1, token.length() - 1)), JsonNode.VALUE_STRING)
                : new JsonNode(JsonNode.TYPE_VALUE, name, token, JsonNode.VALUE_RAW);
        }
        boolean isObject = open == '{';
        char close = isObject ? '}' : ']';
        pos++;
        if (fireEventsOnBrackets && listener != null)
            listener.onStart(String.valueOf(open));
        JsonNode node = buildDom ? new JsonNode(isObject ? JsonNode.TYPE_OBJECT : JsonNode.TYPE_ARRAY, name) : null;
        skipSpace();
        // An immediate close bracket gives an empty container. Reaching the end of the text stops
        // the loop, and expect(close) then reports it.
        boolean more = pos < text.length() && text.charAt(pos) != close;
        while (more)
        {
            JsonNode child;
            if (isObject)
            {
                skipSpace();
                String member = readToken();
                // Member names must be quoted strings, read before the colon.
                if (!member.startsWith("\""))
                    throw unexpected();
                member = StringUtil.unescape(member.substring(1, member.length() - 1));
                skipSpace();
                expect(':');
                if (listener != null)
                    listener.onStart(member);
                child = readValue(member, false);
                if (listener != null)
                    listener.onPrimitive(member);
            }
            else
                child = readValue("", true);
            if (node != null)
                node.addChild(child);
            skipSpace();
            // Only a comma continues the loop. A trailing comma, as in [1,], makes the next read
            // hit the bracket and throw.
            more = pos < text.length() && text.charAt(pos) == ',';
            if (more)
                pos++;
        }
        skipSpace();
        expect(close);
        if (fireEventsOnBrackets && listener != null)
            listener.onPrimitive(String.valueOf(close));
        if (node != null && cacheContent)
            node.setValue(text.substring(start, pos));
        return node;
    }

    /**
     * A string with its quotes, or the run of characters up to the next space or punctuation.
     */
    private String readToken()
        throws FunctionException
    {
        int start = pos;
        if (pos < text.length() && text.charAt(pos) == '"')
        {
            // A backslash skips the next character, so an escaped quote does not end the string.
            for (pos++; pos < text.length() && text.charAt(pos) != '"'; pos++)
                if (text.charAt(pos) == '\\')
                    pos++;
            if (pos >= text.length())
                throw unexpected();
            pos++;
        }
        else
            while (pos < text.length() && " \t\r\n,:[]{}\"".indexOf(text.charAt(pos)) < 0)
                pos++;
        // An empty token, such as a stray comma or bracket where a value belongs, is an error.
        if (pos == start)
            throw unexpected();
        return text.substring(start, pos);
    }

    private void expect(char c)
        throws FunctionException
    {
        if (pos >= text.length() || text.charAt(pos) != c)
            throw unexpected();
        pos++;
    }

    private void skipSpace()
    {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
    }

    private FunctionException unexpected()
    {
        return new FunctionException("JsonParser", pos < text.length()
            ? "Unexpected '" + text.charAt(pos) + "' at position " + pos + "."
            : "Unexpected end of the document.");
    }

    /**
     * The node at the path, or null; throws on a bracket that is not closed.
     */
    private JsonNode find(String path)
        throws FunctionException
    {
        JsonNode node = document;
        String lower = path.toLowerCase();
        // Only the prefix test ignores case; member names in the path match case-sensitively.
        int at = lower.startsWith("$") ? 1 : lower.startsWith("/json") ? 5 : 0;
        while (node != null && at < path.length())
        {
            if (path.charAt(at) == '[')
            {
                int end = path.indexOf(']', at);
                if (end < 0)
                    throw new FunctionException("JsonParser", "The path " + path + " has no closing ']'.");
                String step = path.substring(at + 1, end).trim();
                at = end + 1;
                // ['name'] drops the first and last characters of the trimmed step, and any other
                // bracket step is an index. An index that is negative or not below the child count
                // gives null, and indexes work on objects too, by member order.
                if (step.startsWith("'"))
                    node = member(node, step.substring(1, step.length() - 1));
                else
                {
                    int index = StringUtil.toInt(step, -1);
                    node = index >= 0 && index < node.getChildren().size() ? node.getChild(index) : null;
                }
                continue;
            }
            if (path.charAt(at) == '.' || path.charAt(at) == '/')
                at++;
            int end = at;
            // A plain name runs to the next '.', '[' or '/', so names containing those need the
            // ['name'] form. For example, $.a[1]['b.c'] steps to member a, then its child 1, then
            // member b.c.
            while (end < path.length() && ".[/".indexOf(path.charAt(end)) < 0)
                end++;
            node = member(node, path.substring(at, end));
            at = end;
        }
        return node;
    }

    private static JsonNode member(JsonNode node, String name)
    {
        // Only objects have members, and the first child with the name wins.
        if (node.getType() == JsonNode.TYPE_OBJECT)
            for (JsonNode child : node.getChildren())
                if (child.getName().equals(name))
                    return child;
        return null;
    }

    private final JsonEventListener listener;
    private boolean buildDom = true;
    private boolean fireEventsOnBrackets;
    private boolean cacheContent = true;
    private String text;
    private int pos;
    private JsonNode document;
    /**
     * current and xpath form the XPath cursor: parse resets it to the root, and only a successful
     * setXPath moves it.
     */
    private JsonNode current;
    private String xpath;
}
