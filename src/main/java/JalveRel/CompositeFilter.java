/*
 * Chains two filters so that the columns produced by one become the input columns of the next, and
 * hands the last produced column set back through the caller's context.
 */
package JalveRel;

import java.util.ArrayList;
import java.util.List;

class CompositeFilter
    implements Filter
{

    public CompositeFilter(Filter f1, Filter f2)
    {
        filters = new ArrayList<Filter>();
        filters.add(f1);
        filters.add(f2);
    }

    @Override
    public void apply(FilterContext ctx)
        throws Exception
    {
        if (filters == null)
            return;
        Column results[] = null;
        FilterContext current = new FilterContext(ctx.source, ctx.columns);
        for (Filter filter : filters)
        {
            filter.apply(current);
            // A filter that leaves result null passes its input columns unchanged to the next
            // filter; ctx.result stays null if neither filter produced columns.
            if (current.result != null)
            {
                results = current.result;
                current = new FilterContext(ctx.source, results);
                continue;
            }
            current = new FilterContext(ctx.source, current.columns);
        }

        ctx.result = results;
    }

    private List<Filter> filters;
}
