/*
 * Named daemon thread for one request; its Java thread priority is set once, in the constructor,
 * from the request priority.
 */
package com.bytedance.frameworks.baselib.network.dispatcher;

/**
 * Background thread for one network request. Subclasses put the work in run(); start() runs it
 * with a thread priority taken from the request priority.
 */
public class ApiThread extends Thread implements IRequest {

    private final Priority mPriority;

    public ApiThread(String name, Priority priority) {
        super(name);
        // A null priority counts as NORMAL.
        mPriority = priority != null ? priority : Priority.NORMAL;
        setPriority(toThreadPriority(mPriority));
        // A pending request must not keep the process alive on its own.
        setDaemon(true);
    }

    /**
     * IMMEDIATE maps to 7, HIGH to 6, NORMAL to 5 and LOW to 2, on Java's scale of 1 to 10.
     */
    private static int toThreadPriority(Priority priority) {
        switch (priority) {
            case IMMEDIATE:
                return Thread.NORM_PRIORITY + 2;
            case HIGH:
                return Thread.NORM_PRIORITY + 1;
            case LOW:
                return Thread.MIN_PRIORITY + 1;
            default:
                return Thread.NORM_PRIORITY;
        }
    }
}
