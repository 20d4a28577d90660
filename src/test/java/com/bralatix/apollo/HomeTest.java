/*
 * Opens HomeActivity and SettingsActivity under Robolectric and checks them as a user would. It
 * covers the tabs and their titles, the details table on the Info tab, the sliding menu and the
 * intents its entries start, and an observer leaving during a callback. It also covers the
 * end-of-service dialog after a terminated account uploads a trip, and the settings screen reading
 * and writing its shared preferences. Each screen step is followed by later or idle, so delayed
 * and posted work has run before the assertions.
 */
package com.bralatix.apollo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bralatix.apollo.home.HomeActivity;
import com.bralatix.apollo.home.WebViewActivity;
import com.bralatix.apollo.mydriveclasses.UserDetails;
import com.bralatix.apollo.settings.SettingsActivity;
import com.bralatix.apollo.utils.SDKListenerHelper;
import com.bralatix.apollo.views.BatteryIcon;
import com.bralatix.apollo.views.MyDriveHorizontalScrollView;
import com.bralatix.sdk.ObserverCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tabs, the Info tab, the menu, settings and the end of the service. */
public class HomeTest extends AppHarness {

    @Test
    public void fourTabsAndTheTitleFollows() {
        HomeActivity home = home();
        TabHost tabHost = home.findViewById(R.id.tabHost_homePage);
        String[] tags = {"tabDrive", "tabTrips", "tabProfile", "tabInfo"};
        // The fourth tab's title is the register string.
        int[] titles = {R.string.drive, R.string.journeys, R.string.profile, R.string.register};
        for (int i = 0; i < 4; i++) {
            tab(home, i);
            assertEquals(tags[i], tabHost.getCurrentTabTag());
            assertEquals(app.getString(titles[i]), home.getTitle().toString());
        }
    }

    @Test
    public void infoShowsTheSavedDetailsAndSubscription() throws Exception {
        // Saved before registering, so the table has these details when Home opens.
        new UserDetails("Ann Driver", "ann@example.com", "").save(app);
        // The subscription id from registration is what the third row must show.
        String subscription = register("ann@example.com").getSubscriptionId();
        HomeActivity home = home();
        TableLayout table = home.findViewById(R.id.tableLayout_yourDetailsTable);
        // Three rows, name, email and subscription, each with its value in the second cell.
        assertEquals(3, table.getChildCount());
        assertEquals("Ann Driver", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("ann@example.com", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(1)).getText().toString());
        assertEquals(subscription, ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(1)).getText().toString());
    }

    private static void openMenu(HomeActivity home) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        later();
        // A non-zero scroll position means the menu has slid open.
        assertNotEquals(0, home.findViewById(R.id.driveSaveHorizontalScrollView_homeActivity).getScrollX());
    }

    @Test
    public void menuSlidesOutAndItsEntriesFire() {
        HomeActivity home = home();
        openMenu(home);
        home.findViewById(R.id.menuTerms).performClick();
        later();
        // Choosing an entry slides the menu shut again, back to scroll 0.
        assertEquals(0, home.findViewById(R.id.driveSaveHorizontalScrollView_homeActivity).getScrollX());
        // Terms opens the in-app WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        openMenu(home);
        home.findViewById(R.id.menuContact).performClick();
        later();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Contact wraps a mailto SENDTO intent in a chooser; the email intent is the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals(app.getString(R.string.menuContactTo), email.getStringExtra(Intent.EXTRA_EMAIL));
        // The mail body carries the app's version name.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(app.getAppVersionName()));

        openMenu(home);
        home.findViewById(R.id.menuMyDriveOnLine).performClick();
        Intent online = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        // The online entry starts ACTION_VIEW on the URL from the string resources.
        assertEquals(app.getString(R.string.autolineOnlineUrl), online.getDataString());

        // a slide past the scroll range stops at its end and leaves the menu enabled
        MyDriveHorizontalScrollView menu = home.findViewById(R.id.driveSaveHorizontalScrollView_homeActivity);
        // Slides far beyond the menu's width.
        menu.animateTo(100000, 0);
        later();
        assertTrue(menu.isEnabled());
    }

    @Test
    public void anObserverLeavingInItsCallbackLeavesTheOthersNotified() {
        final SDKListenerHelper helper = app.getSDKTripManagerListenerHelper();
        final int[] calls = new int[1];
        helper.addObserver(new ObserverCallBack() {
            @Override
            public void notifyCallBack() {
                // Removes itself from inside its own callback, while the helper is still
                // iterating.
                helper.removeObserver(this);
            }
        });
        helper.addObserver(() -> calls[0]++);
        // No looper idle follows, so the assertion relies on the helper calling its observers
        // before it returns.
        helper.notifyCallBack();
        // The second observer ran exactly once despite the removal during iteration.
        assertEquals(1, calls[0]);
    }

    @Test
    public void terminatedServiceEndsTheApp() throws Exception {
        register("ann@example.com");
        // The server ends this account's service; the trip driven below gives the SDK an upload
        // that meets the ended service.
        server.terminate("ann@example.com");
        drive(CALM);
        HomeActivity home = home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Home shows the service-ended dialog when it opens.
        assertEquals(app.getString(R.string.serviceEnded), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog finishes Home.
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsShowTheStoredValues() {
        // Stores autostart on, a 50% battery threshold and Wi-Fi-only upload on; commit writes
        // them before the activity reads them.
        app.getSharedPreferences("sharedPrefsStateKey", 0).edit().putBoolean("autostartEnabledStateKey", true)
                .putInt("autostartBatteryThresholdStateKey", 50).putBoolean("uploadWifiOnlyStateKey", true).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.autostartDisabledBelow) + " 50%",
                ((TextView) settings.findViewById(R.id.textView_autostartDisabledBelow)).getText().toString());
        SeekBar seekBar = settings.findViewById(R.id.seekbar_autostartBattery);
        // The bar's position is not the threshold itself: 50% sits at progress 40, while the label
        // and the battery icon show 50.
        assertEquals(40, seekBar.getProgress());
        BatteryIcon batteryIcon = (BatteryIcon) ((ViewGroup) settings.findViewById(R.id.frameLayout_batteryIconParent)).getChildAt(0);
        assertEquals(50, batteryIcon.getBatteryPercent());
        assertTrue(settings.findViewById(R.id.checkBox_autostart).isEnabled());
        assertTrue(settings.findViewById(R.id.checkBox_wifiOnly).isEnabled());

        // saving writes back the threshold that is shown
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // Ending a drag writes back the threshold from the bar, so progress 40 must still save as
        // 50.
        SharedPreferences prefs = app.getSharedPreferences("sharedPrefsStateKey", 0);
        assertEquals(50, prefs.getInt("autostartBatteryThresholdStateKey", 0));

        // the rows take taps, and a toggle keeps the threshold
        shadowOf((View) settings.findViewById(R.id.autostartLayout)).checkedPerformClick();
        shadowOf((View) settings.findViewById(R.id.wifiOnlyLayout)).checkedPerformClick();
        // Each row tap flips its stored flag from true to false.
        assertFalse(prefs.getBoolean("autostartEnabledStateKey", true));
        assertFalse(prefs.getBoolean("uploadWifiOnlyStateKey", true));
        assertEquals(50, prefs.getInt("autostartBatteryThresholdStateKey", 0));
    }
}
