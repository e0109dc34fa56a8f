/*
 * Tests JSON path lookup in JsonExtractFunction, over raw text and over an already parsed
 * JsonParser, and in JsonPathExtractor, along with the error paths. DOC holds a store with two
 * books and an escaped name, plus an array a whose objects each hold an array b.
 */
package JalveRel;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class JsonTest
{
    static final String DOC = "{\"store\": {\"book\": [{\"title\": \"A\", \"price\": 10},"
        + " {\"title\": \"B\", \"price\": 12.5}], \"name\": \"S \\\"q\\\"\"},"
        + " \"a\": [{\"b\": [1, 2]}, {\"b\": [3, 4]}]}";

    private static Object extract(Object json, String path)
        throws Exception
    {
        // The function takes the JSON and the path as its two arguments; the context is null here.
        return new JsonExtractFunction().evaluate(null, new Object[] {json, path});
    }

    @Test
    public void jsonExtractOverText()
        throws Exception
    {
        // Indexes start at 0, so book[1] is the second book, B.
        assertEquals("B", extract(DOC, "$.store.book[1].title"));
        // The leading $ is optional, and last() picks the final element, whose price is 12.5.
        assertEquals("12.5", extract(DOC, "store.book[last()].price"));
        // A path through an array without an index collects the field from every element, joined
        // by commas.
        assertEquals("A,B", extract(DOC, "$.store.book.title"));
        // An object result comes back as compact JSON text.
        assertEquals("{\"title\":\"A\",\"price\":10}", extract(DOC, "$.store.book[0]"));
        assertEquals("3,4", extract(DOC, "$.a[1].b"));
        // Escaped quotes in the string value are resolved.
        assertEquals("S \"q\"", extract(DOC, "$.store.name"));
        // Index 5 is past the end and last()-5 is before the start; both give null rather than an
        // error.
        assertNull(extract(DOC, "$.store.book[5].title"));
        assertNull(extract(DOC, "$.store.book[last()-5].title"));
        // A quoted name in brackets works like a dot step.
        assertEquals("S \"q\"", extract(DOC, "$.store['name']"));
        assertEquals("3", extract("[{\"a\": 1}, {\"a\": 3}]", "$[1].a"));
    }

    @Test
    public void jsonExtractOverParsedDocument()
        throws Exception
    {
        JsonParser parser = new JsonParser(null);
        parser.parse("{\"a\": {\"b\": {\"k\": [1, \"x\", true, null], \"s\": \"t\"}}}");
        // Over a parsed document, objects and arrays print in the parser's own form, without
        // quotes.
        assertEquals("{k: [1, x, true, null], s: t}", extract(parser, "a.b"));
        assertNull(extract(parser, "a.c"));
        // The slash form is also accepted, starting with a Json root step.
        assertEquals("t", extract(parser, "/Json/a/b/s"));
    }

    @Test
    public void jsonPathExtractor()
        throws Exception
    {
        JsonPathExtractor extractor = new JsonPathExtractor();
        assertEquals("B", extractor.extract(new String[] {DOC, "$.store.book[1].title"}));
        // Indexes can be chained: the first item of b in the second element of a is 3.
        assertEquals("3", extractor.extract(new String[] {DOC, "$.a[1].b[0]"}));
        assertEquals("A,B", extractor.extract(new String[] {DOC, "store.book.title"}));
        assertEquals("S \"q\"", extractor.extract(new String[] {DOC, "$.store['name']"}));
        assertNull(extractor.extract(new String[] {DOC, "$.store.book[last()-5].title"}));
        // A path that is already another path's cached slash form.
        assertEquals("10", extractor.extract(new String[] {DOC, "$.store.book[0].price"}));
        assertEquals("10", extractor.extract(new String[] {DOC, "/store/book[0]/price"}));
    }

    @Test
    public void errors()
        throws Exception
    {
        try
        {
            // A single argument, with no path, must throw.
            new JsonPathExtractor().extract(new String[] {DOC});
            fail();
        }
        catch (FunctionException expected)
        {
        }
        try
        {
            // A trailing comma is invalid JSON and must fail the parse.
            new JsonParser(null).parse("{\"a\": 1,}");
            fail();
        }
        catch (FunctionException expected)
        {
        }
        // A failed parse leaves nothing behind for the next call on the same instance.
        JsonExtractFunction function = new JsonExtractFunction();
        try
        {
            function.evaluate(null, new Object[] {"{\"a\": ", "a"});
            fail();
        }
        catch (FunctionException expected)
        {
        }
        assertEquals("B", function.evaluate(null, new Object[] {DOC, "$.store.book[1].title"}));
        // A path that the parser cannot read is logged, and the function gives null.
        JsonParser parser = new JsonParser(null);
        parser.parse(DOC);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The captured stream at verbosity 3 must receive a line naming JSON_EXTRACT for the path
        // missing its closing bracket.
        EvalContext context = new EvalContext(new ConnectionContext(new Logger(new PrintStream(log, true), 3)));
        assertNull(new JsonExtractFunction().evaluate(context, new Object[] {parser, "store.book[0"}));
        assertTrue(log.toString().contains("JSON_EXTRACT"));
    }
}
