/*
 * Callback interface for JsonParser: onBeginDocument comes first and onEndDocument last. onStart
 * and onPrimitive bracket each member and, when enabled, each object or array, and onString
 * reports every scalar.
 */
package JalveRel;

/**
 * Receives what a JsonParser reads, in document order.
 */
public interface JsonEventListener
{
    /**
     * A scalar token as written: a string keeps its quotes and escapes.
     */
    void onString(String token);

    /**
     * The end of a member (its name), of an object or array ("}" or "]"), or of a scalar array
     * element ("").
     */
    void onPrimitive(String event);

    /**
     * The start of a member (its name), or of an object or array ("{" or "[").
     */
    void onStart(String event);

    void onEvent(int eventCode, String event);

    void onComment(String event);

    void onSpecial(String event);

    void onBeginDocument();

    void onEndDocument();
}
