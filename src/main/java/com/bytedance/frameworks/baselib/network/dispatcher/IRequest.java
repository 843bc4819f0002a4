/*
 * Runnable unit of network work, with a priority scale listed from LOW up to IMMEDIATE.
 */
package com.bytedance.frameworks.baselib.network.dispatcher;

/**
 * A unit of network work that runs on its own thread, started at one of the priorities below.
 */
public interface IRequest extends Runnable {

    enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }
}
