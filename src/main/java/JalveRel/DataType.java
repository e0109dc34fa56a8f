/*
 * Value types of function results; DATETIME is the only constant.
 */
package JalveRel;

/**
 * The types of the values that functions give.
 */
public enum DataType
{
    DATETIME
}
