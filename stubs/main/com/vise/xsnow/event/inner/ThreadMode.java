// Stand-in for the vise xsnow bus internals (com.vise.xsnow.event.inner), written on RxJava 2.
package com.vise.xsnow.event.inner;

/**
 * The thread an eventbus.Subscribe method is called on.
 */
public enum ThreadMode {
    /** Android's main looper. */
    MAIN_THREAD
}
