// Stand-in for the host platform: the request context (current user, trace id), bound to the thread.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
    /** The context of threads that were given none: the last one set on any thread. */
    private static volatile RequestContext fallback = new RequestContext(0L);
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();
    private final long userId;
    private final String traceId = UUID.randomUUID().toString().replace("-", "");

    public RequestContext(long userId) {
        this.userId = userId;
    }

    public static RequestContext get() {
        RequestContext context = CURRENT.get();
        return context == null ? fallback : context;
    }

    public static RequestContext getOrCreate() {
        return get();
    }

    public static void copyAndSet(RequestContext context) {
        CURRENT.set(context);
    }

    /** A request of the runner, a step: the context of this thread and of threads that were given none. */
    public static void setUser(long userId) {
        RequestContext context = new RequestContext(userId);
        fallback = context;
        CURRENT.set(context);
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getTraceId() {
        return traceId;
    }
}
