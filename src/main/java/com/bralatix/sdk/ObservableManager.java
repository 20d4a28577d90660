package com.bralatix.sdk;

import android.os.Handler;
import android.os.Looper;

import com.bralatix.drivekit.TelematicsHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the managers: keeps the observers and calls them back on the main thread whenever the
 * TelematicsHelper reports a change.
 */
abstract class ObservableManager implements IManager, TelematicsHelper.Listener {
    private final CopyOnWriteArrayList<ObserverCallBack> observers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final TelematicsHelper telematicsHelper;

    ObservableManager(TelematicsHelper telematicsHelper) {
        this.telematicsHelper = telematicsHelper;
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
    public void onTelematicsChanged() {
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
