package JalveRel;

import java.util.Hashtable;
import java.util.Iterator;

/**
* Extracts a value from a Json structure.
*
*/
public class JsonPathExtractor extends AbstractExtractor implements JsonHandler,
		JsonEventListener {

	/**
	 * The parser events below build a tree of these nodes. The path is then walked over that tree
	 * in slash form.
	 */
	JsonParser parser;

	JsonNode root;

	// Keep a cache of the parsed paths.
    //   Key : json path avref string
    //   Value : normalized xpath string
    //
	private static Hashtable<String, String> pathCache = new Hashtable<String, String>();

	// *****************************************************
	// SAX JsonEventListener events
	// *****************************************************
	String currentValue = null;
	int valueType = JsonNode.VALUE_RAW;

	JsonNode current = null;

	public JsonPathExtractor() {
		super();
	}

	/**
	 * Extracts a string value from the Json string based on the Json Path.
	 *
	 * @param parameters
	 *            the parameters.
	 * @return a string.
	 */
	@Override
	public String extract(String[] parameters) throws FunctionException {
		// Parameter 0 is the JSON source and parameter 1 is the path.
		if (parameters.length < 2) {
			throw new FunctionException("JSON_EXTRACT",
					"You must set at least two parameters.");
		}

		if (parameters[0] == null) {
			return null;
		}

		String source = parameters[0];
		String avref = parameters[1];

		if (source == null) {
			return source;
		}

		// Each distinct path string is converted once and the result shared through the static
		// cache.
		if (!pathCache.containsKey(avref)) {
			synchronized ("") {
				if (!pathCache.containsKey(avref)) {
					// Parsing the paths like this:
					// $.orders[server/orderid/@id='1'].name

					String cleanedPath = avref;
					// "$" and "x" are cut off, leaving a leading '.'. That dot adds no separator
					// because the builder already ends with '/'.
					if (cleanedPath.startsWith("$")) {
						cleanedPath = avref.substring(1);
					} else if (cleanedPath.startsWith("x.")) {
						cleanedPath = avref.substring(1);
					} else if (cleanedPath.startsWith("/json")) {
						cleanedPath = avref.substring(5);
					}

					// The builder already starts with "/".
					if (cleanedPath.startsWith("/")) {
						cleanedPath = cleanedPath.substring(1);
					}

					StringBuilder pathBuilder = new StringBuilder("/");
					StringBuilder current = new StringBuilder();

					// True between '[' and ']'. Characters there collect in current instead of the
					// path.
					boolean flatNode = false;

					char lastChar = '/';
					// Each '.' outside brackets becomes a single '/' separator;
					// consecutive '.'s do not add further separators.
					for (int i = 0; i < cleanedPath.length(); i++) {
						if (cleanedPath.charAt(i) == '.') {
							if (flatNode) {
								current.append(".");
							} else {
								if (pathBuilder.charAt(pathBuilder.length() - 1) != '/') {
									pathBuilder.append("/");
								}
							}
						} else if (cleanedPath.charAt(i) == '[') {
							flatNode = true;
						} else {
							// lastChar still records the skipped quote, so the ']' branch can tell
							// that the bracket ended in a quote.
							if (flatNode && cleanedPath.charAt(i) == '\'') {
								// Ignore the quotes around flat object values so
								// they aren't treat like normal paths.
							} else if (cleanedPath.charAt(i) == ']') {
								flatNode = false;

								String currentVal = current.toString();

								// Quoted values within [] brackets are treated
								// as paths, each a step of its own.
								if (lastChar == '\'') {
									pathBuilder.append(pathBuilder.charAt(pathBuilder.length() - 1) == '/' ? "" : "/").append(currentVal);
								} else if (StringUtil.isNumeric(currentVal)
										|| currentVal.startsWith("last()")
										|| currentVal.startsWith("@")
										|| currentVal.equals("*")) {
									pathBuilder.append("[").append(current).append("]");
								} else {
									pathBuilder.append(pathBuilder.charAt(pathBuilder.length() - 1) == '/' ? "" : "/").append(currentVal);
								}
								current.setLength(0);
							} else {
								if (flatNode) {
									current.append(cleanedPath.charAt(i));
								} else {
									pathBuilder.append(cleanedPath.charAt(i));
								}
							}
						}

						// Records every character, including skipped quotes and brackets.
						lastChar = cleanedPath.charAt(i);
					}

					if (pathBuilder.toString().equals("/")) {
						pathBuilder.setLength(0);
						pathBuilder.append("/*");
					}

					pathCache.put(avref, pathBuilder.toString());
				}
			}
		}

		// Each call rebuilds the tree in instance fields, so calls on one instance must not
		// overlap.
		root = null;
		current = null;
		parser = new JsonParser(this);
		parser.setBuildDom(false);
		parser.config("CacheContent=False");
		// The handlers below rely on receiving "[", "{", "}" and "]" as element text.
		parser.config("FireEventsOnBrackets=True");
		parser.parse(source);

		if (root == null) {
			return null;
		}

		// Node names are lowercased in onStart, so lowercasing the path makes matching
		// case-insensitive.
		String[] parts = StringUtil.split(pathCache.get(avref).toLowerCase(), true,
				"/");

		try {
			return extractNodes(root, parts, 0);
		} catch (FunctionException fe) {
			return null;
		}
	}

    /**
	 * Extracts the value from a tree of nodes.
	 *
     * @param start the start node.
     * @param path  the path split into its steps.
     * @param level the level that is used to match with a sub-path.
	 *
     * @return a string.
     */
	private String extractNodes(JsonNode start, String[] path, int level) throws FunctionException {
    	if ((path == null || path.length  == 0) || level > path.length) {
    		return null;
    	}

    	String result = null;
    	String currentPath = path[level];
    	String indexValue = "";

    	// A step such as "name[idx]" is split into its name and its trimmed, lowercased index
    	// text.
    	if (currentPath.indexOf('[') >= 0) {
    		try {
    			indexValue = currentPath.substring(currentPath
    					.indexOf('[') + 1, currentPath.indexOf(']')).toLowerCase().trim();

    			// Only "last()" or "last()-n" is accepted. Spaces are removed first, so "last() -
    			// 1" becomes "last()-1".
    			if (indexValue.startsWith("last()")) {
    				indexValue = StringUtil.replace(indexValue, " ", "");
    				if (indexValue.length() > 6 && indexValue.charAt(6) != '-') {
    					throw new FunctionException("JSON_EXTRACT",
    		    				 "Invalid index value specified.");
    				}
    			}
    			currentPath = currentPath.substring(0, currentPath.indexOf('['));
    		} catch (Exception e) {
				throw new FunctionException("JSON_EXTRACT",
	    				"Invalid index value specified.");
    		}
    	}

    	// Handle the 'root' by itself since it will be json but need to look
    	// like an array.
		if (level == 0
				&& ((currentPath.equals("*") && start.getType() == JsonNode.TYPE_ARRAY) || currentPath
						.length() == 0 && indexValue.length() > 0)) {

			JsonNode toCheck = resolveIndex(start, indexValue);

    		if (path.length == 1) {
    			return nodeText(toCheck);
    		}

    		String current = extractNodes(toCheck, path, level + 1);
    		if (current != null) {
    			if (result != null) {
    				result += current;
    			} else {
    				result = current;
    			}
    		}
    	} else {
    		boolean found = false;
			// The loop stops after the first named match. Objects inside an array are all visited.
			for (int i = 0; !found && i < start.getChildren().size(); i++) {
    			// Handle objects within arrays.
    			if (start.getType() == JsonNode.TYPE_ARRAY && (start.getChildren().get(i).getType() == JsonNode.TYPE_OBJECT)) {
					String current = extractNodes(start.getChildren().get(i), path, level);
    				if (current != null) {
    					if (result != null && result.length() > 0) {
    						result += ",";
    					}
    					if (result != null) {
    						result += current;
    					} else {
    						result = current;
    					}
    				}
    			} else if (currentPath.equals(start.getChildren().get(i).getName())
						|| currentPath.equals("*")) {

    				// Only the first child with a matching name is used.
    				found = true;
					// First find the current node in the array
					JsonNode toCheck = resolveIndex(start.getChildren().get(i), indexValue);
					if (level != path.length - 1) {
						// It wasn't the end of the path, keep going to find
						// the correct node.
						String current = extractNodes(toCheck, path, level + 1);
						if (current != null) {
							if (result != null) {
								result += current;
							} else {
								result = current;
							}
						}
					} else {
						// Return the value of the node with the name currentPath.
						return nodeText(toCheck);
					}
				}
			}
    	}

    	return result;
    }

	/**
	 * Resolves the index part of a path step, such as a number or
	 * <code>last()-n</code>.
	 *
	 * @param start current node in the path.
	 * @param indexPart index part of the path.
	 *
	 * @return the node at the correct index.
	 */
	private JsonNode resolveIndex(JsonNode start, String indexPart) throws FunctionException {
		// A blank index or "*" leaves the start node unchanged.
		if (!StringUtil.isEmpty(indexPart) && !indexPart.equals("*")) {
			int i = -1;
			if (indexPart.startsWith("last()")) {
				// Indexes count from 0. For 5 children, "last()-2" gives 4 - 2 = 2, and
				// substring(7) skips "last()-".
				i = start.getChildren().size() - 1;
				if (indexPart.length() > 6) {
					try {
						i = i - StringUtil.parseInt(indexPart.substring(7));
					} catch (Exception e) {
						throw new FunctionException("JSON_EXTRACT",
					    				"Invalid index value specified.");
					}
				}
			} else {
				try {
					i = StringUtil.parseInt(indexPart);
				} catch (Exception e) {
					throw new FunctionException("JSON_EXTRACT",
		    				"Invalid index value specified.");
				}
			}

			// An index below 0, or at or beyond the child count, is rejected.
			if (i < 0 || i >= start.getChildren().size()) {
				throw new FunctionException("JSON_EXTRACT",
	    				"Invalid index value specified.");
			}
			return start.getChild(i);
		} else {
			// No index so return the start node.
			return start;
		}
	}

    /**
	 * Returns the value of a node or null if the node is not a value node.
	 *
	 * @param node
	 *            the node to check.
	 * @return the value of the current node.
	 */
	private String nodeText(JsonNode node) throws FunctionException {
		String value = null;
		// A text node gives its value, an object gives its serialised form, and other node types
		// give null.
		if (node.getType() == JsonNode.TYPE_VALUE) {
			// This is the one value that needs to be added for this node.
			if (value == null) {
				value = "";
			}
			value += node.getValue();
		} else if (node.getType() == JsonNode.TYPE_OBJECT) {
			// This is a object so just return all the children with their
			// values.
			if (value == null) {
				value = "";
			}

			StringBuilder builder = new StringBuilder();
			node.write("", builder, false);
			value += builder.toString();
		} else if (node.getType() == JsonNode.TYPE_ARRAY) {
			// This is a array so return all the children as an array with their
			// values.
			if (value == null) {
				value = "";
			}

			// An empty array gives "" rather than null. For text elements 1, 2, 3 the result is
			// "1,2,3".
			if (node.getChildren().size() > 0) {
				// Only the first child's type decides between joining values and serialising.
				if (node.getChild(0).getType() == JsonNode.TYPE_VALUE) {
					for (Iterator<JsonNode> i = node.getChildren().iterator(); i.hasNext();) {
						JsonNode current = i.next();
						if (value.length() > 0) {
							value += ",";
						}
						value += current.getValue();
					}
				} else {
					StringBuilder builder = new StringBuilder();
					node.write("", builder, false);
					value += builder.toString();
				}
			}
		} else {
			return null;
		}

		return value;
	}

	// *****************************************************
	// SAX JsonEventListener events
	// *****************************************************

	@Override
	public void onEvent(int type, String text) {
	}

	@Override
	public void onComment(String text) {
	}

	@Override
	public void onSpecial(String text) {
	}

	@Override
	public void onBeginDocument() {
	}

	@Override
	public void onEndDocument() {
	}

	@Override
	public void onString(String text) {
		// Surrounding double quotes are removed, and the value is marked QUOTED.
		if (text.charAt(0) == '\"' && text.charAt(text.length() - 1) == '\"') {
			valueType = JsonNode.VALUE_STRING;
			text = text.substring(1, text.length() - 1);
		} else {
			valueType = JsonNode.VALUE_RAW;
		}
		currentValue = StringUtil.unescape(text);
	}

	@Override
	public void onPrimitive(String text) {
		try {
			// Blank text ends an array element value, which is added as an unnamed text child.
			if (StringUtil.isEmpty(text)) {
				current.addChild(new JsonNode(JsonNode.TYPE_VALUE, "", currentValue,
						valueType));
			} else if (text.equals("}")) {
				// Climbing to the array after "}" makes the next element attach to that array.
				if (current.getParent() != null
						&& current.getParent().getType() == JsonNode.TYPE_ARRAY) {
					current = current.getParent();
				}
			} else if (!text.equals("}") && !text.equals("]")) {
				// A named member ends here: its value is stored and the walk returns to the
				// parent.
				current.setValueType(valueType);
				current.setValue(currentValue);

				current = current.getParent();
			}
		} catch (FunctionException e) {
		}
	}

	@Override
	public void onStart(String text) {
		try {
			// Handle the "root" level node
			if (current == null) {
				root = new JsonNode(JsonNode.TYPE_OBJECT, "json", "");
				current = root;
				return;
			} else {
				if (text.equals("[")) {
					current.setType(JsonNode.TYPE_ARRAY);
				} else if (text.equals("{")) {
					// Inside an array, "{" starts a new unnamed object element. Elsewhere it only
					// sets the current node's type.
					if (current.getType() == JsonNode.TYPE_ARRAY) {
						JsonNode temp = new JsonNode(JsonNode.TYPE_OBJECT);
						temp.setParent(current);
						current.addChild(temp);

						current = temp;
					} else {
						current.setType(JsonNode.TYPE_OBJECT);
					}
				} else {
					// Member names are lowercased to match the lowercased path. The member stays
					// current until its end element.
					JsonNode temp = new JsonNode(JsonNode.TYPE_VALUE, text.toLowerCase());
					temp.setParent(current);
					current.addChild(temp);

					current = temp;
				}
			}
		} catch (FunctionException e) {
		}
	}
}
