/*
 * Extracts the value at a path from JSON for the JSON_EXTRACT function. When the first argument is
 * a JsonParser, the path is normalized and walked through the parser's XPath calls in
 * jsonToString. Otherwise the path is converted once into a slash-separated form and cached in a
 * static map shared by all instances. The JSON text is then parsed with this object as listener,
 * so that onStart, onString and onPrimitive build a JsonNode tree in rootNode, and extractValues
 * walks that tree segment by segment, with nodeText rendering the match. Bad indexes, and any
 * failure in the parser branch, give null rather than an error.
 */
package JalveRel;

import java.sql.Types;
import java.util.Hashtable;

public class JsonExtractFunction extends Function implements JsonEventListener
{
    /**
     * Guards the conversion of new paths into pathCache; threads of every instance share it.
     */
    private static final Object lock = new Object();
    /**
     * Maps raw path text to its converted slash-separated form; no entry is ever removed, so there
     * is one entry per distinct path.
     */
    private static Hashtable<String,String> pathCache = new Hashtable<String,String>();

    public JsonExtractFunction()
    {
        super("JSON_EXTRACT", Types.VARCHAR, 2, 2);
        value = null;
        valueType = JsonNode.VALUE_RAW;
        currentNode = null;
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args)
        throws Exception
    {
        checkArguments(args);
        // A parser left by an earlier call that failed or returned early is not reused.
        jsonReader = null;
        String strParams[] = new String[args.length];
        for (int x = 0; x < args.length; x++)
        {
            Object param = args[x];

            // A JsonParser as the first argument switches to the XPath branch. Its strParams slot
            // stays null, and every other argument is converted to a string.
            if (x == 0 && param instanceof JsonParser)
            {
                jsonReader = (JsonParser)param;
                continue;
            }

            strParams[x] = Converter.asString(param, null);
        }

        if (strParams.length < 2)
            throw Errors.create("Function",
                Errors.message("You must set at least two parameters."), new Object[0]);

        String json = strParams[0];
        path = strParams[1];

        if (jsonReader != null)
        {
            String pString = path;
            // Paths without a "$" or case-insensitive "/json" prefix are given one: "a.b" becomes
            // "$.a.b", ".a" becomes "$.a", "a/b" becomes "/Json/a/b", and a path with neither a
            // dot nor a slash is left unchanged.
            if (!pString.startsWith("$") && !pString.toLowerCase().startsWith("/json"))
            {
                if (pString.indexOf('.') >= 0)
                {
                    StringBuilder updated = new StringBuilder();
                    updated.append("$");
                    if (pString.charAt(0) != '.')
                        updated.append(".");
                    updated.append(pString);

                    pString = updated.toString();
                }
                else if (pString.indexOf('/') >= 0)
                {
                    StringBuilder updated = new StringBuilder();
                    updated.append("/Json");
                    if (pString.charAt(0) != '/')
                        updated.append('/');
                    updated.append(pString);

                    pString = updated.toString();
                }

            }

            try
            {
                return jsonToString(jsonReader, pString);
            }
            catch(Exception ex)
            {
                // A failure while walking the parser is logged at level 3 on the connection's
                // logger, when one exists, and the function returns null.
                ConnectionContext connection = context.getConnection();
                if (connection != null)
                {
                    Logger logger = connection.getLogger();
                    if (logger != null)
                        logger.log(3, Messages.FUNCTION_ERROR,
                            "{0}: {1}", "JSON_EXTRACT", ErrorUtil.getMessage(ex));
                }

                return null;
            }
            finally
            {
                jsonReader = null;
            }

        }
        else
        {
            // A null JSON text gives null before any path conversion.
            if (json == null)
                return json;

            // The unlocked check skips the lock for paths already known, and the check repeated
            // under the lock stops two threads from converting and storing the same path twice.
            if (!pathCache.containsKey(path))
            {
                synchronized(lock)
                {
                    if (!pathCache.containsKey(path))
                    {
                        String updatedPath = path;
                        if (path.startsWith("$"))
                        {
                            updatedPath = path.substring(1);
                        }
                        else if (path.startsWith("x."))
                        {
                            // Only the x is dropped; the loop below swallows the remaining leading
                            // dot as a separator.
                            updatedPath = path.substring(1);
                        }
                        else if (path.startsWith("/json"))
                        {
                            // Only the lowercase "/json" prefix is stripped here.
                            updatedPath = path.substring(5);
                        }

                        if (updatedPath.startsWith("/"))
                            updatedPath = updatedPath.substring(1);

                        // Convert the JSON path into a slash separated path
                        StringBuilder convertedPath = new StringBuilder();
                        convertedPath.append("/");
                        boolean isBracket = false;
                        StringBuilder bracketText = new StringBuilder();
                        // lastChar records the previous raw character, ignored quotes included, so
                        // a closing bracket can tell whether its contents were quoted.
                        char lastChar = '/';
                        // Example: "$.store.book[0].title" loses its "$", dots become slashes and
                        // the numeric bracket stays attached, giving "/store/book[0]/title".
                        // "$['a.b']" gives "/a.b" because quoted text keeps its dot.
                        for (int x = 0; x < updatedPath.length(); x++)
                        {
                            if (updatedPath.charAt(x) == '.')
                            {
                                if (isBracket)
                                {
                                    bracketText.append(".");
                                }
                                else
                                {
                                    // Repeated dots make no empty segment, so "a..b" becomes
                                    // "/a/b".
                                    if (convertedPath.charAt(convertedPath.length()-1) != '/')
                                        convertedPath.append("/");
                                }
                            }
                            else if (updatedPath.charAt(x) == '[')
                            {
                                isBracket = true;
                            }
                            else if (isBracket && updatedPath.charAt(x) == '\'')
                            {
                                //Just ignore the single-quotes.
                            }
                            else if (updatedPath.charAt(x) == ']')
                            {
                                isBracket = false;
                                String value = bracketText.toString();

                                // A bracket closed right after a quote, such as ['name'], is
                                // treated as a member name. Numeric, last(), @ and * contents keep
                                // their brackets as selectors. Anything else becomes a plain name.
                                // A name starts a new segment. Dots inside brackets are kept as text.
                                if (lastChar == '\'')
                                    convertedPath.append(convertedPath.charAt(convertedPath.length()-1) == '/' ? "" : "/").append(value);
                                else if (StringUtil.isNumeric(value) ||
                                    value.startsWith("last()") ||
                                    value.startsWith("@") || value.equals("*"))
                                    convertedPath.append("[").append(bracketText).append("]");
                                else
                                    convertedPath.append(convertedPath.charAt(convertedPath.length()-1) == '/' ? "" : "/").append(value);

                                bracketText.setLength(0);
                            }
                            else if (isBracket)
                            {
                                bracketText.append(updatedPath.charAt(x));
                            }
                            else
                                convertedPath.append(updatedPath.charAt(x));

                            lastChar = updatedPath.charAt(x);
                        }

                        if (convertedPath.toString().equals("/"))
                        {
                            convertedPath.setLength(0);
                            convertedPath.append("/*");
                        }

                        pathCache.put(path, convertedPath.toString());
                    }
                }
            }
        }

        // rootNode and currentNode are reset because onStart only creates a new root when
        // currentNode is null.
        rootNode = null;
        currentNode = null;

        // The parser reports its events to this object instead of building a DOM; bracket events
        // are enabled so that onStart sees "[" and "{".
        jsonReader = new JsonParser(this);
        jsonReader.setBuildDom(false);
        jsonReader.config("CacheContent=False");
        jsonReader.config("FireEventsOnBrackets=True");
        jsonReader.parse(json);

        // rootNode stays null when parsing raised no onStart event, and the result is then null.
        if (rootNode == null)
            return null;

        // The cached path is lowercased to match member names, which onStart stores lowercased, so
        // matching ignores case.
        String[] paramList = StringUtil.split(
            pathCache.get(path).toLowerCase(), true, "/");

        try
        {
            // Invalid indexes surface as FunctionException and turn into a null result.
            return extractValues(rootNode, paramList, 0);
        }
        catch(FunctionException ex)
        {
            return null;
        }
        finally
        {
            jsonReader = null;
        }
    }

    private String extractValues(JsonNode node, String[] pathExpressions,
        int level)
        throws FunctionException
    {
        // No path segments, or a level beyond them, gives null.
        if (pathExpressions == null || pathExpressions.length == 0 ||
            level > pathExpressions.length)
            return null;

        String currentExpression = pathExpressions[level];
        String indexValue = "";

        // A bracket splits the segment into a name and an index: "book[0]" gives "book" and "0",
        // and "last() - 1" is compacted to "last()-1". After "last()" only a minus sign may
        // follow. That error and a missing "]", which makes substring fail, are both reported as
        // an invalid index.
        if (currentExpression.indexOf('[') >= 0)
        {
            try
            {
                indexValue = currentExpression.substring(
                    currentExpression.indexOf('[') + 1,
                    currentExpression.indexOf(']')).toLowerCase().trim();

                if (indexValue.startsWith("last()"))
                {
                    indexValue = StringUtil.replace(indexValue, " ", "");

                    if (indexValue.length() > 6 && indexValue.charAt(6) != '-')
                        throw new FunctionException("JSON_EXTRACT",
                            "Invalid index value specified.");
                }

                currentExpression = currentExpression.substring(0,
                    currentExpression.indexOf('['));
            }
            catch(Exception ex)
            {
                throw new FunctionException("JSON_EXTRACT",
                    "Invalid index value specified.");
            }
        }

        String result = null;
        // At the first level, "*" on an array root, or a bare index such as "[2]", selects from
        // the node's own children instead of matching a member name.
        if (level == 0 && (currentExpression.equals("*") &&
            node.getType() == JsonNode.TYPE_ARRAY ||
            currentExpression.length() == 0 && indexValue.length() > 0))
        {
            node = selectChild(node, indexValue);
            if (pathExpressions.length == 1)
            {
                return nodeText(node);
            }
            else
            {
                String value = extractValues(node, pathExpressions, level + 1);
                if (value != null)
                {
                    if (result != null)
                        result += value;
                    else
                        result = value;
                }
            }
        }
        else
        {
            boolean isFound = false;

            // The loop stops at the first child that matches by name or by "*". Objects inside an
            // array are searched at the same level, and every one of them is visited, with their
            // matches joined by commas: [{"a":1},{"a":2}] with path "a" gives "1,2".
            for (int x = 0; !isFound && x < node.getChildren().size(); x++)
            {
                if (node.getType() == JsonNode.TYPE_ARRAY && node.getChildren().get(x).getType() == JsonNode.TYPE_OBJECT)
                {
                    String value = extractValues(node.getChildren().get(x),
                        pathExpressions, level);
                    if (value != null)
                    {
                        if (result != null && result.length() > 0)
                            result += ",";

                        if (result != null)
                            result += value;
                        else
                            result = value;
                    }
                }
                else if (currentExpression.equals(
                    node.getChildren().get(x).getName()) || currentExpression.equals("*"))
                {
                    isFound = true;
                    node = selectChild(node.getChildren().get(x), indexValue);
                    // At the last segment the matched node is rendered; otherwise the walk
                    // continues one level below it.
                    if (level == pathExpressions.length-1)
                    {
                        return nodeText(node);
                    }
                    else
                    {
                        String value = extractValues(node, pathExpressions, level + 1);
                        if (value != null)
                        {
                            if (result != null)
                                result += value;
                            else
                                result = value;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Indexes are zero-based. An empty index or "*" returns the node itself. "last()" selects the
     * final child, and "last()-n" selects n before it: with 5 children, last()-1 gives index 3. An
     * index below 0 or at or past the child count is rejected.
     */
    private JsonNode selectChild(JsonNode node, String path)
        throws FunctionException
    {
        if (StringUtil.isEmpty(path) || path.equals("*"))
            return node;

        int index = -1;
        if (path.startsWith("last()"))
        {
            index = node.getChildren().size()-1;
            if (path.length() > 6)
            {
                try
                {
                    // substring(7) skips "last()-"; extractValues has already checked that
                    // position 6 holds the minus sign.
                    index = index - StringUtil.parseInt(path.substring(7));
                }
                catch(Exception ex)
                {
                    throw new FunctionException("JSON_EXTRACT",
                        "Invalid index value specified.");
                }
            }
        }
        else
        {
            try
            {
                index = StringUtil.parseInt(path);
            }
            catch(Exception ex)
            {
                throw new FunctionException("JSON_EXTRACT",
                    "Invalid index value specified.");
            }
        }

        if (index < 0 || index >= node.getChildren().size())
            throw new FunctionException("JSON_EXTRACT",
                "Invalid index value specified.");

        return node.getChild(index);
    }

    /**
     * Value nodes return their value and objects their serialized form. Arrays of values return
     * their values joined by commas (for example "1,2,3"), other arrays their serialized form, and
     * an empty array gives "". Any other node type gives null. The array case looks only at the
     * first child.
     */
    private String nodeText(JsonNode node)
        throws FunctionException
    {
        String buf = null;

        if (node.getType() == JsonNode.TYPE_VALUE)
        {
            if (buf == null)
                buf = "";

            buf += node.getValue();
        }
        else if (node.getType() == JsonNode.TYPE_OBJECT)
        {
            if (buf == null)
                buf = "";

            StringBuilder sb = new StringBuilder();
            node.write("", sb, false);

            buf += sb.toString();
        }
        else if (node.getType() == JsonNode.TYPE_ARRAY)
        {
            if (buf == null)
                buf = "";

            if (node.getChildren().size() > 0)
            {
                if (node.getChild(0).getType() == JsonNode.TYPE_VALUE)
                {
                    for (JsonNode n : node.getChildren())
                    {
                        if (buf.length() > 0)
                            buf += ",";
                        buf += n.getValue();
                    }
                }
                else
                {
                    StringBuilder sb = new StringBuilder();
                    node.write("", sb, false);

                    buf += sb.toString();
                }
            }
        }
        else
            return null;

        return buf;
    }

    /**
     * These fields hold the tree being built. rootNode is the synthetic "json" object made by the
     * first onStart, and currentNode is where the next event attaches. value and valueType keep
     * the last scalar from onString until onPrimitive stores it. The fields hold per-call state,
     * so one instance handles one evaluation at a time.
     */
    JsonNode rootNode;
    JsonNode currentNode;
    String value;
    int valueType;

    /**
     * Renders the node at sPath by recursing through the parser. Arrays become "[a, b]" with each
     * element addressed as sPath[x], and objects become "{name: value}" with unquoted names and
     * each child addressed by "['name']". Scalar node types become the parser's text. A missing
     * path gives null and an unknown type throws.
     */
    private String jsonToString(JsonParser jsonReader, String sPath)
        throws FunctionException
    {
        if (!jsonReader.hasXPath(sPath))
            return null;
        jsonReader.setXPath(sPath);
        int type = jsonReader.getNodeType();
        if (type == JsonNode.TYPE_ARRAY)
        {
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            boolean isFirst = true;
            int cnt = jsonReader.getChildCount();
            for (int x = 0; x < cnt; x++)
            {
                if (isFirst)
                    isFirst = false;
                else
                    builder.append(", ");
                // The XPath is set back before each child because the recursive call moves the
                // parser to that child.
                jsonReader.setXPath(sPath);
                builder.append(jsonToString(jsonReader, sPath + "[" + x + "]"));
            }

            builder.append("]");
            return builder.toString();
        }
        if (type == 2)
            return jsonReader.getText();
        if (type == JsonNode.TYPE_OBJECT)
        {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            boolean isFirst = true;
            int cnt = jsonReader.getChildCount();
            for (int x = 0; x < cnt; x++)
            {
                if (isFirst)
                    isFirst = false;
                else
                    builder.append(", ");
                jsonReader.setXPath(sPath);
                String attr = jsonReader.getChildName(x);
                String value = jsonToString(jsonReader, jsonReader.getXPath() + "['" + attr + "']");
                builder.append(attr).append(": ").append(value);
            }

            builder.append("}");
            return builder.toString();
        }
        if (type == 3 || type == 5 || type == 4)
            return jsonReader.getText();
        else
            throw new FunctionException("JSON_EXTRACT", "Unsupported json type");
    }

    @Override
    public void onString(String event)
    {
        // Text wrapped in double quotes is stored without the quotes as a string value, so a
        // quoted hi becomes hi; other text, such as 12, is kept raw. Both kinds are unescaped.
        if (event.charAt(0) == '"' && event.charAt(event.length() - 1) == '"')
        {
            valueType = JsonNode.VALUE_STRING;
            event = event.substring(1, event.length() - 1);
        } else
        {
            valueType = JsonNode.VALUE_RAW;
        }
        value = StringUtil.unescape(event);
    }

    @Override
    public void onPrimitive(String event)
    {
        try
        {
            // An empty event adds an unnamed value child holding the last scalar, as for array
            // elements. "}" climbs back out of an object that sits in an array, and "]" does
            // nothing. Any other event stores the scalar on the current member node and returns to
            // its parent.
            if (StringUtil.isEmpty(event))
                currentNode.addChild(new JsonNode(JsonNode.TYPE_VALUE, "", value, valueType));
            else
            if (event.equals("}"))
            {
                if (currentNode.getParent() != null && currentNode.getParent().getType() == JsonNode.TYPE_ARRAY)
                    currentNode = currentNode.getParent();
            } else
            if (!event.equals("}") && !event.equals("]"))
            {
                currentNode.setValueType(valueType);
                currentNode.setValue(value);
                currentNode = currentNode.getParent();
            }
        }
        catch (FunctionException funcex) { }
    }

    @Override
    public void onStart(String event)
    {
        try
        {
            // The first event creates the root, and "[" marks the current node as an array. "{"
            // inside an array adds an anonymous object and enters it; elsewhere it retypes the
            // current node as an object. Any other event is a member name, added lowercased as a
            // child that stays current until onPrimitive stores its value.
            if (currentNode == null)
            {
                rootNode = new JsonNode(JsonNode.TYPE_OBJECT, "json", "");
                currentNode = rootNode;
            } else
            if (event.equals("["))
                currentNode.setType(JsonNode.TYPE_ARRAY);
            else
            if (event.equals("{"))
            {
                if (currentNode.getType() == JsonNode.TYPE_ARRAY)
                {
                    JsonNode node = new JsonNode(JsonNode.TYPE_OBJECT);
                    node.setParent(currentNode);
                    currentNode.addChild(node);
                    currentNode = node;
                } else
                {
                    currentNode.setType(JsonNode.TYPE_OBJECT);
                }
            } else
            {
                JsonNode node = new JsonNode(JsonNode.TYPE_VALUE, event.toLowerCase());
                node.setParent(currentNode);
                currentNode.addChild(node);
                currentNode = node;
            }
        }
        catch (FunctionException funcex) { }
    }

    @Override
    public void onEvent(int eventCode, String event) { }

    @Override
    public void onComment(String event) { }

    @Override
    public void onSpecial(String event) { }

    @Override
    public void onBeginDocument() { }

    @Override
    public void onEndDocument() { }

    /**
     * Each branch clears jsonReader when it ends; path holds the raw path of the current call and
     * is the pathCache key.
     */
    JsonParser jsonReader;
    String path;
}
