package JalveRel;

/**
 * Gives the THIS_QUARTER range: from midnight on the first day of the current calendar quarter to
 * midnight on the first day of the next quarter.
 */
class QuarterDateFunction extends DateRangeFunction
{
    public QuarterDateFunction(FunctionContext context)
    {
        super(context);
    }

    @Override
    public String getName()
    {
        return "THIS_QUARTER";
    }

    @Override
    public TypedValue getStart()
    {
        DateTime dateTime = new DateTime();
        // Steps back (month-1)%3 months to the quarter's first month; for August, (8-1)%3 = 1
        // gives July, which is then rebuilt as July 1 00:00.
        dateTime.addMonths(-1 * ((dateTime.getMonth() - 1) % 3));
        dateTime = new DateTime(dateTime.getYear(), dateTime.getMonth(), 1, 0, 0, 0);
        return new TypedValue(DataType.DATETIME, Converter.getDefault().convert(dateTime));
    }

    @Override
    public TypedValue getEnd()
    {
        DateTime dateTime = new DateTime();
        // Steps forward 3-(month-1)%3 months; August moves ahead 2, giving October 1.
        dateTime.addMonths(3 - (dateTime.getMonth() - 1) % 3);
        dateTime = new DateTime(dateTime.getYear(), dateTime.getMonth(), 1, 0, 0, 0);
        return new TypedValue(DataType.DATETIME, Converter.getDefault().convert(dateTime));
    }
}
