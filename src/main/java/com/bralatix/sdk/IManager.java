/*
 * Declares the observer registration every manager offers; ObservableManager supplies the shared
 * code.
 */
package com.bralatix.sdk;

/**
 * A manager whose observers are called back when its data changes.
 */
public interface IManager {
    void addObserver(ObserverCallBack observer);

    void removeObserver(ObserverCallBack observer);
}
