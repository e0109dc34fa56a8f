/*
 * Single-method contract that maps query text to the SQL actually sent.
 */
package JalveRel;

/**
 * Turns a query into the SQL that is sent to the server.
 */
public interface QueryRewriter {
    String rewriteQuery(String query);
}
