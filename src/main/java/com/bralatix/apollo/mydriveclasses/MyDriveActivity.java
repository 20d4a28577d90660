/*
 * Base activity that gives subclasses the application, its telematics core manager and a lazily
 * created handler. It also supplies empty default hooks for SDK callbacks, the settings menu and
 * the back key. onKeyDown asks backButtonHandled first, so a subclass can consume the back press.
 * The dialog helpers show simple prompts with an OK button.
 */
package com.bralatix.apollo.mydriveclasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.bralatix.apollo.R;
import com.bralatix.sdk.CoreManager;
import com.bralatix.sdk.ObserverCallBack;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Base of the app's activities.
 */
public abstract class MyDriveActivity extends FragmentActivity implements ObserverCallBack {

    private Handler handler;

    protected MyDriveApplication getApp() {
        return (MyDriveApplication) getApplication();
    }

    protected Handler getHandler() {
        // new Handler() binds to the Looper of the calling thread, so the first call must come
        // from the main thread for posted work to run there.
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    protected CoreManager getCoreManager() {
        return getApp().getTelematicsCore().getCoreManager();
    }

    protected abstract String getTag();

    @Override
    public synchronized void notifyCallBack() {

    }

    protected void showSettingsMenu() {
    }

    protected void hideSettingsMenu(boolean animate) {
    }

    /**
     * Return true when the activity has dealt with the back key itself.
     */
    protected boolean backButtonHandled(KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is offered to the subclass; when backButtonHandled returns false, the
        // normal key handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && backButtonHandled(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showOKDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Tells the user that the service has ended; OK finishes the activity.
     */
    protected void handleAppTerminated(final Activity activity) {
        // The dialog cannot be cancelled, so pressing OK, which finishes the given activity, is
        // the only way to close it.
        new AlertDialog.Builder(activity).setMessage(R.string.serviceEnded).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    protected boolean canShowMap() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }
}
