package com.bralatix.apollo;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bralatix.apollo.home.HomeActivity;
import com.bralatix.apollo.home.WebViewActivity;
import com.bralatix.apollo.mydriveclasses.UserDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 14 and 15: the Home tabs, the Info tab and the menu. */
public class HomeTest extends AppHarness {

    @Test
    public void fourTabsAndTheTitleFollows() {
        HomeActivity home = home();
        TabHost tabHost = home.findViewById(R.id.tabHost_homePage);
        String[] tags = {"tabDrive", "tabTrips", "tabProfile", "tabInfo"};
        int[] titles = {R.string.drive, R.string.journeys, R.string.profile, R.string.register};
        for (int i = 0; i < 4; i++) {
            tab(home, i);
            assertEquals(tags[i], tabHost.getCurrentTabTag());
            assertEquals(app.getString(titles[i]), home.getTitle().toString());
        }
    }

    @Test
    public void infoShowsTheSavedDetailsAndSubscription() throws Exception {
        new UserDetails("Ann Driver", "ann@example.com", "").save(app);
        String subscription = register("ann@example.com").getSubscriptionId();
        HomeActivity home = home();
        TableLayout table = home.findViewById(R.id.tableLayout_yourDetailsTable);
        assertEquals(3, table.getChildCount());
        assertEquals("Ann Driver", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("ann@example.com", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(1)).getText().toString());
        assertEquals(subscription, ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(1)).getText().toString());
    }

    private static void openMenu(HomeActivity home) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        later();
        assertNotEquals(0, home.findViewById(R.id.driveSaveHorizontalScrollView_homeActivity).getScrollX());
    }

    @Test
    public void menuSlidesOutAndItsEntriesFire() {
        HomeActivity home = home();
        openMenu(home);
        home.findViewById(R.id.menuTerms).performClick();
        later();
        assertEquals(0, home.findViewById(R.id.driveSaveHorizontalScrollView_homeActivity).getScrollX());
        assertEquals(WebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        openMenu(home);
        home.findViewById(R.id.menuContact).performClick();
        later();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals(app.getString(R.string.menuContactTo), email.getStringExtra(Intent.EXTRA_EMAIL));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(app.getAppVersionName()));

        openMenu(home);
        home.findViewById(R.id.menuMyDriveOnLine).performClick();
        Intent online = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        assertEquals(app.getString(R.string.autolineOnlineUrl), online.getDataString());
    }
}
