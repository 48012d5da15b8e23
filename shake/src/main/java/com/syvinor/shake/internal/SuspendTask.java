package com.syvinor.shake.internal;

/**
 * Abstract class for executing a task in a suspend fun.
 */
public abstract class SuspendTask {

    /**
     * Each task instance builds its own scope once, at construction, separate from the
     * continuation passed to execute.
     */
    private final ee.g0_2 scope = ee.h0_2.a(ee.u0_2.b());

    protected final ee.g0_2 getScope() {
        return scope;
    }

    // Default-argument bridge: params falls back to null when bit 0 of the mask is set.
    public static Object execute$default(SuspendTask task, Object params, md.d_2 c, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: execute");
        }
        // With mask 1, execute(null, c) runs. With mask 0, execute(params, c) runs. The
        // continuation is always passed through.
        return task.execute((mask & 1) != 0 ? null : params, c);
    }

    /**
     * Executes a task.
     * @param params Arguments needed to run the task.
     * @param c Continuation.
     * @return The result of the task.
     */
    public abstract Object execute(Object params, md.d_2 c);
}
