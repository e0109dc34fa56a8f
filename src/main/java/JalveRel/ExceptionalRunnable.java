/*
 * A task with a single run method that, unlike Runnable, may throw any checked exception.
 */
package JalveRel;

public interface ExceptionalRunnable
{
    public abstract void run()
        throws Exception;
}
