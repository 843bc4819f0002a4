package com.ss.android.auto.repluginprovidedjar.coordinator.hostaction;

/**
 * Stand-in for the host app's interface (provided by the host as a jar): the host is told when
 * the module's video player enters or leaves full screen.
 */
public interface IVideoFullscreen {
    void onFullscreen(boolean fullscreen);
}
