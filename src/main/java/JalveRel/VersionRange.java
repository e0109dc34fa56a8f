/*
 * Mutable holder whose fields are set one by one before use.
 */
package JalveRel;

/**
 * The versions of a table between two system change numbers.
 */
class VersionRange
{
    String tableName;
    long startScn;
    long endScn;
}
