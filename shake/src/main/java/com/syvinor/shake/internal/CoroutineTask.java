package com.syvinor.shake.internal;

/**
 * Abstract class for executing a task in a coroutine scope.
 */
public abstract class CoroutineTask {

    /**
     * Each task instance builds its own scope once, at construction, and every call to execute on
     * that instance shares it.
     */
    private final ee.g0_2 scope = ee.h0_2.a(ee.u0_2.b());

    protected final ee.g0_2 getScope() {
        return scope;
    }

    // Default-argument bridge: params falls back to null when bit 0 of the mask is set.
    public static Object execute$default(CoroutineTask task, Object params, int mask, Object handler) {
        // A non-null handler is rejected outright, so this bridge only serves direct calls.
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: execute");
        }
        // With mask 1, execute(null) runs and params is ignored. With mask 0, execute(params)
        // runs.
        return task.execute((mask & 1) != 0 ? null : params);
    }

    /**
     * Executes a task.
     * @param params Arguments needed to run the task.
     * @return The result of the task.
     */
    public abstract Object execute(Object params);
}
