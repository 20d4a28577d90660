/*
 * Base for the app's screens: it inflates the layout the subclass names, registers with the
 * application's observer helper while resumed and removes itself on pause. When the subclass asks
 * for it, it also runs a repeating timer on the main-thread handler that calls notifyCallBack
 * every getAutoRefreshDelayMs. The helper methods reach the application, its trip manager and the
 * host activity, and turn core errors into an OK dialog.
 */
package com.bralatix.apollo.mydriveclasses;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralatix.apollo.interfaces.Interfaces;
import com.bralatix.apollo.utils.CoreErrorHelper;
import com.bralatix.apollo.utils.MyDriveLogger;
import com.bralatix.sdk.GeneralError;
import com.bralatix.sdk.ObserverCallBack;
import com.bralatix.sdk.TripManager;

public abstract class MyDriveFragment extends Fragment implements ObserverCallBack, Interfaces.TitleProvider {

    private Handler handler;
    /**
     * Removing pending copies of itself before rescheduling keeps at most one refresh queued; the
     * loop runs until onPause removes it.
     */
    private Runnable timedUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            getHandler().removeCallbacks(this);
            notifyCallBack();
            getHandler().postDelayed(this, getAutoRefreshDelayMs());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getHandler creates one lazily if it is called before this point.
        handler = new Handler();
        return inflater.inflate(getViewResource(), container, false);
    }

    @Override
    public abstract String getTitle();

    @Override
    public void onPause() {
        super.onPause();
        getApp().getSDKCoreManagerListenerHelper().removeObserver(this);
        // Stops the timer so no refresh runs while paused; onResume starts it again.
        getHandler().removeCallbacks(timedUpdateRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        getApp().getSDKCoreManagerListenerHelper().addObserver(this);
        // The first refresh comes one delay after resuming, not at once; with the default that is
        // 5000 ms later.
        if ( shouldRefreshOnTimer() ) {
            getHandler().postDelayed(timedUpdateRunnable, getAutoRefreshDelayMs());
        }
    }

    /**
     * Empty by default; subclasses override it to refresh their views, and both the observer
     * helper and the timer call it.
     */
    @Override
    public synchronized void notifyCallBack() {

    }

    protected MyDriveApplication getApp() {
        // Null while the fragment is not attached to an activity.
        return getActivity() != null ? ((MyDriveApplication) getActivity().getApplicationContext()) : null;
    }

    protected GeneralError getCoreManagerError() {
        return getApp().getTelematicsCore().getCoreManager().getAndClearUserErrorCode();
    }

    protected boolean backButtonHandled(KeyEvent keyEvent) {
        return false;
    }

    protected abstract int getViewResource();

    protected abstract String getFragmentTag();

    /**
     * A null error does nothing; any exception while building the text or showing the dialog,
     * including a host that is not a MyDriveActivity, is logged, not thrown.
     */
    protected void handleActivationError(GeneralError error, int defaultStringResource) {
        if ( error != null ) {
            try {
                String toDisplay = CoreErrorHelper.getDisplayStringForActivationError(getActivity(), error, defaultStringResource);
                ((MyDriveActivity) getActivity()).showOKDialog(toDisplay);
            } catch (Exception te) {
                MyDriveLogger.Log("e", getFragmentTag(), "handleCoreManagerError", getActivity(), te);
            }
        }
    }

    /**
     * Same handling as handleActivationError, but the text comes from the recording-error lookup.
     */
    protected void handleRecordingError(GeneralError error, int defaultStringResource) {
        if ( error != null ) {
            try {
                String toDisplay = CoreErrorHelper.getDisplayStringForRecordingError(getActivity(), error, defaultStringResource);
                ((MyDriveActivity) getActivity()).showOKDialog(toDisplay);
            } catch (Exception te) {
                MyDriveLogger.Log("e", getFragmentTag(), "handleCoreManagerError", getActivity(), te);
            }
        }
    }

    protected TripManager getTripManager() {
        return getApp() != null ? getApp().getTelematicsCore().getTripManager() : null;
    }

    protected Handler getHandler() {
        if ( handler == null ) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Null when the host activity does not implement the listener interface.
     */
    protected Interfaces.SelectionListener getSelectionListener() {
        return getActivity() instanceof Interfaces.SelectionListener ? (Interfaces.SelectionListener)getActivity() : null;
    }

    protected abstract boolean shouldRefreshOnTimer();

    protected int getAutoRefreshDelayMs() {
        return 5000;
    }
}
