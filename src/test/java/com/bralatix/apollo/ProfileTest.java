/*
 * Registers a user, drives a trip through the SDK, opens the profile tab and reads the profile
 * fragment's views. profileTab must run before text or score, because both read the profile field
 * that it sets. The short CALM trip leaves the driver under the distance threshold, and the LONG
 * trip takes them past it.
 */
package com.bralatix.apollo;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bralatix.apollo.home.HomeActivity;
import com.bralatix.sdk.ScoreManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The driver profile and its score advice. */
public class ProfileTest extends AppHarness {
    /** 445 km, calm but for one braking. */
    private static final double[][] LONG = {{0, 51.0, -0.1, 30}, {1, 51.0001, -0.1, 20}, {14400, 55.0, -0.1, 20}};

    /**
     * Root view of ProfileFragment, set by profileTab and null before it.
     */
    private View profile;

    private HomeActivity profileTab() {
        HomeActivity home = home();
        // Tab 2 is the one that shows the fragment tagged "ProfileFragment".
        tab(home, 2);
        profile = home.getSupportFragmentManager().findFragmentByTag("ProfileFragment").getView();
        return home;
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /**
     * Every score row reuses the same inner score id, so the lookup has to start from the row.
     */
    private String score(int rowId) {
        return ((TextView) profile.findViewById(rowId).findViewById(R.id.driveSaveTextView_score)).getText().toString();
    }

    @Test
    public void underTheThresholdShowsTheDistanceToGo() throws Exception {
        register("ann@example.com");
        drive(CALM);
        profileTab();
        // Under the threshold only the clear box is shown, with no scores and no pace row. Instead
        // it shows the remaining miles and the journey count, read by tag.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.relativelayout_profileBlueBoxClear).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.relativelayout_profileBlueBox).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.relativeLayout_pace).getVisibility());
        assertEquals("247", text(R.id.driveSaveTextView_distanceValue));
        assertEquals("miles to go", text(R.id.driveSaveTextView_distancetoGo));
        assertEquals("1 Journey", ((TextView) profile.findViewWithTag("tripsListStateKey")).getText().toString());
    }

    @Test
    public void pastTheThresholdShowsTheScoresAndAdvice() throws Exception {
        register("ann@example.com");
        drive(LONG);
        profileTab();
        ScoreManager scores = core.getScoreManager();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.relativelayout_profileBlueBox).getVisibility());
        // The overall and anticipation texts are worked out from ScoreManager with Math.round, so
        // this test does not fix their values, unlike pace, which must be exactly 100.
        assertEquals(String.valueOf(Math.round(scores.getScoreProperty("overall"))), text(R.id.driveSaveTextView_profileScore));
        assertEquals(R.drawable.big_green_circle,
                shadowOf(profile.findViewById(R.id.driveSaveTextView_profileScore).getBackground()).getCreatedFromResId());
        assertEquals(String.valueOf(Math.round(scores.getScoreProperty("anticipation"))), score(R.id.relativeLayout_anticipation));
        assertEquals("100", score(R.id.relativeLayout_pace));
        assertEquals(R.drawable.small_green_circle, shadowOf(profile.findViewById(R.id.relativeLayout_calmness)
                .findViewById(R.id.driveSaveTextView_score).getBackground()).getCreatedFromResId());
        // The total distance is shown in miles with one decimal.
        assertEquals("276.4 miles", text(R.id.driveSaveTextView_text));
        assertEquals(app.getString(R.string.expert_score_range_high), text(R.id.driveSaveTextView_headerText));
        assertEquals(app.getString(R.string.expert_score_advice_high), text(R.id.driveSaveTextView_detailText));

        // Each click on the more-info text toggles the info box, and while the box is open the
        // label reads lessInfo.
        assertEquals(View.GONE, profile.findViewById(R.id.profileInfoBox).getVisibility());
        profile.findViewById(R.id.driveSaveTextView_moreInfoText).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profileInfoBox).getVisibility());
        assertEquals(app.getString(R.string.lessInfo), text(R.id.driveSaveTextView_moreInfoText));
        profile.findViewById(R.id.driveSaveTextView_moreInfoText).performClick();
        assertEquals(View.GONE, profile.findViewById(R.id.profileInfoBox).getVisibility());
    }

    @Test
    public void aScoreRowOpensItsAdvice() throws Exception {
        register("ann@example.com");
        drive(LONG);
        HomeActivity home = profileTab();
        // Clicking the smoothness row's inner layout switches the flipper to child 1 and changes
        // the title; later() lets the posted work finish first.
        profile.findViewById(R.id.relativeLayout_smoothness).findViewById(R.id.relativeLayout_innerLayout).performClick();
        later();
        assertEquals(1, ((ViewFlipper) home.findViewById(R.id.viewFlipper_profileFragmentParent)).getDisplayedChild());
        assertEquals(app.getString(R.string.score_advice_title), home.getTitle().toString());
        ViewPager pager = home.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        View page = null;
        // The loop looks at every child of the pager and keeps the one titled smoothness, so it
        // does not depend on the order of the children.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.score_title);
            if (title.getText().toString().equals(app.getString(R.string.score_advice_title_smoothness))) {
                page = pager.getChildAt(i);
            }
        }
        assertEquals(app.getString(R.string.score_advice_smoothness_high), ((TextView) page.findViewById(R.id.advice)).getText().toString());
        assertEquals("100", ((TextView) page.findViewById(R.id.score)).getText().toString());
    }
}
