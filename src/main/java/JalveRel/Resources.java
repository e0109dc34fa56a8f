/*
 * Package-private helper for best-effort clean-up, so callers can release values of any type
 * without their own type checks or try blocks.
 */
package JalveRel;

final class Resources {

    /**
     * Closes an AutoCloseable; anything else, null included, is nothing to release. Releasing is
     * clean-up, so an exception while closing is ignored.
     */
    static void release(Object resource) {
        if (resource instanceof AutoCloseable) {
            try {
                ((AutoCloseable) resource).close();
            } catch (Exception ignored) {
            }
        }
    }
}
