/*
 * Tests that CompositeFilter runs its filters in order on one FilterContext, handing each filter
 * the previous filter's result as its columns.
 */
package JalveRel;

import static org.junit.Assert.*;

import org.junit.Test;

public class CompositeFilterTest
{
    private final Column input[] = {new Column("a")};
    private final Column first[] = {new Column("b")};
    private Column seen[];

    @Test
    public void secondFilterSeesFirstResult()
        throws Exception
    {
        FilterContext ctx = new FilterContext("source", input);
        // The first filter sets result, so the second sees that array and it stays the final
        // result.
        new CompositeFilter(c -> c.result = first, c -> seen = c.columns).apply(ctx);
        assertSame(first, seen);
        assertSame(first, ctx.result);
    }

    @Test
    public void filterWithoutResultPassesInputOn()
        throws Exception
    {
        FilterContext ctx = new FilterContext("source", input);
        // A filter that sets nothing leaves result null, so the next one sees the original input.
        new CompositeFilter(c -> { }, c -> seen = c.columns).apply(ctx);
        assertSame(input, seen);
        assertNull(ctx.result);
    }
}
