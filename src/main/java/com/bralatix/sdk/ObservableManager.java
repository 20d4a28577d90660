/*
 * Passes TelematicsHelper change reports on to the managers' observers. The constructor registers
 * the manager as a helper listener, and onTelematicsChanged forwards only changes of the kind
 * given at construction, on the main thread. addIfAbsent keeps each observer once, so it gets one
 * call per change.
 */
package com.bralatix.sdk;

import android.os.Handler;
import android.os.Looper;

import com.bralatix.drivekit.TelematicsHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the managers: keeps the observers and calls them back on the main thread whenever the
 * TelematicsHelper reports a change of this manager's own kind.
 */
abstract class ObservableManager implements IManager, TelematicsHelper.Listener {
    /**
     * Copy-on-write, so an observer may add or remove observers inside its callback; the loop
     * walks a snapshot, so the rest of that round is still called.
     */
    private final CopyOnWriteArrayList<ObserverCallBack> observers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final TelematicsHelper telematicsHelper;
    private final TelematicsHelper.Change ownChange;

    ObservableManager(TelematicsHelper telematicsHelper, TelematicsHelper.Change ownChange) {
        this.telematicsHelper = telematicsHelper;
        this.ownChange = ownChange;
        // With a null helper, no change ever reaches this manager's observers.
        if (telematicsHelper != null) {
            telematicsHelper.addListener(this);
        }
    }

    @Override
    public void addObserver(ObserverCallBack observer) {
        observers.addIfAbsent(observer);
    }

    @Override
    public void removeObserver(ObserverCallBack observer) {
        observers.remove(observer);
    }

    @Override
    public void onTelematicsChanged(TelematicsHelper.Change change) {
        // Other kinds are dropped, so a TRIPS change reaches TripManager's observers but not
        // RecordingManager's.
        if (change != ownChange) {
            return;
        }
        // Posting moves the callbacks to the main thread whichever thread reported the change;
        // tests must run the main looper to see them.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ObserverCallBack observer : observers) {
                    observer.notifyCallBack();
                }
            }
        });
    }
}
