/*
 * Returns how many bytes StringUtil.toBinary produces for the argument's text form. A null
 * argument gives null, and a conversion failure becomes a Function error naming the argument's
 * class and BINARY.
 */
package JalveRel;

import java.sql.Types;

public class OctetLengthFunction extends Function
{

    public OctetLengthFunction()
    {
        super("OCTET_LENGTH", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext ec, Object params[])
        throws Exception
    {
        checkArguments(params);
        if (isNull(params[0]))
            return null;
        String text = Converter.asString(params[0], "");
        try
        {
            byte data[] = StringUtil.toBinary(text);
            return data.length;
        }
        catch (Exception ex)
        {
            throw Errors.create("Function", Errors.format("It doesn't support to convert the '{0}' to '{1}'.", (new Object[] {
                params[0].getClass().toString(), "BINARY"
            })), new Object[0]);
        }
    }
}
