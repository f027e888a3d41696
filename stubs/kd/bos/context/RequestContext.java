// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.context;

/**
 * Stand-in for the platform's request context: the current user's id comes from the system
 * property kd.context.userId.
 */
public class RequestContext {
    public static RequestContext get() {
        return new RequestContext();
    }

    public long getCurrUserId() {
        return Long.getLong("kd.context.userId", 0L);
    }
}
