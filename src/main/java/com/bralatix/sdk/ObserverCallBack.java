/*
 * A no-argument callback; observers read the new data back from the manager.
 */
package com.bralatix.sdk;

/**
 * Called by a manager, on the main thread, whenever its data has changed.
 */
public interface ObserverCallBack {
    void notifyCallBack();
}
