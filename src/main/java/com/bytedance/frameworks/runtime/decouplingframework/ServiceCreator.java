/*
 * A single-method factory, so a service can be built lazily rather than when it is registered.
 */
package com.bytedance.frameworks.runtime.decouplingframework;

/**
 * Makes a service the first time ServiceManager is asked for it.
 */
public interface ServiceCreator<T> {

    T create();
}
