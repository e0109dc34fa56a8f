/*
 * Holds at most one deferred operation on a DbStatement. Each schedule method stores its arguments
 * and an action code (1 close portal, 2 prepare, 3 bind, 4 close statement), and execute performs
 * that action, goes back to idle (0) and releases the resource. Scheduling again before execute
 * replaces the pending action and updates only that overload's fields; the other fields keep their
 * previous values.
 */
package JalveRel;

class PendingCall
{
    PendingCall(DbStatement statement, Object resource)
    {
        action = 0;
        index = 0;
        name = "";
        value = "";
        small_flag = false;
        binary_flag = 0L;
        int_value = 0L;
        binary_value = Constants.EMPTY_BYTES;
        string_val = "";
        this.statement = statement;
        this.resource = resource;
    }

    void execute()
    {
        // The code is read and cleared before dispatch, so the call runs only once and isIdle
        // reports true afterward, even if the call throws.
        int act = action;
        action = 0;
        switch (act)
        {
            case 1:
                statement.closePortal(index);
                break;

            case 2:
                statement.prepare(name, value, small_flag, binary_flag, string_val);
                break;

            case 3:
                statement.bind(index, int_value, binary_value);
                break;

            case 4:
                statement.closeStatement(index);
                break;
        }
        // The resource is released on every execute that returns normally, including when nothing
        // was scheduled.
        Resources.release(resource);
    }

    boolean isIdle()
    {
        return action == 0;
    }

    void schedule(int pos)
    {
        index = pos;
        action = 1;
    }

    void schedule(String name2, String value2, boolean small_flag2, long binary_flag2, String string_val2)
    {
        name = name2;
        value = value2;
        small_flag = small_flag2;
        binary_flag = binary_flag2;
        string_val = string_val2;
        action = 2;
    }

    void schedule(int pos, long _int_value, byte _binary_value[])
    {
        index = pos;
        int_value = _int_value;
        binary_value = _binary_value;
        action = 3;
    }

    void scheduleStatementClose(int pos)
    {
        index = pos;
        action = 4;
    }

    private DbStatement statement;
    private Object resource;
    private int action;
    private int index;
    private String name;
    private String value;
    private boolean small_flag;
    private long binary_flag;
    private long int_value;
    private byte binary_value[];
    private String string_val;
}
