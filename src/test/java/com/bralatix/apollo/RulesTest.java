/*
 * Checks mapping rules that need no trip: score values to range enums, SDK error codes to message
 * strings, and registration field checks. The smoothness advice range is found by writing a JSON
 * profile into DataAgent and reading it through ScoreManager, so ScoreAdviceType follows whatever
 * profile is stored.
 */
package com.bralatix.apollo;

import com.bralatix.apollo.mydriveclasses.UserDetails;
import com.bralatix.apollo.profile.ScoreAdviceRange;
import com.bralatix.apollo.profile.ScoreAdviceType;
import com.bralatix.apollo.profile.ScoreExpertRange;
import com.bralatix.apollo.profile.ScoreOverallColorRange;
import com.bralatix.apollo.profile.ScoreTripRange;
import com.bralatix.apollo.utils.CoreErrorHelper;
import com.bralatix.sdk.GeneralError;
import com.bralatix.telematics.data.DataAgent;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The score ranges, the error messages and the registration fields. */
public class RulesTest extends AppHarness {

    /**
     * Replaces the whole profile with one that holds only smoothness.
     */
    private ScoreAdviceRange adviceRange(double smoothness) throws Exception {
        DataAgent.getInstance().getUserProfile().setProfile(new JSONObject().put("smoothness", smoothness));
        return ScoreAdviceType.SMOOTHNESS.getRange(core.getScoreManager());
    }

    @Test
    public void scoreRangesAtTheirBounds() throws Exception {
        // The bounds apply to the raw value, not a rounded one: 33 is low, 33.4 medium, 69 medium
        // and 69.2 high. The high score 69.2 is still displayed as "69". Pace, missing from this
        // profile, reads LOW.
        assertEquals(ScoreAdviceRange.LOW, adviceRange(33));
        assertEquals(ScoreAdviceRange.MEDIUM, adviceRange(33.4));
        assertEquals(ScoreAdviceRange.MEDIUM, adviceRange(69));
        assertEquals(ScoreAdviceRange.HIGH, adviceRange(69.2));
        assertEquals(R.string.score_advice_smoothness_high, ScoreAdviceType.SMOOTHNESS.getRangeDescriptionResId(core.getScoreManager()));
        assertEquals("69", ScoreAdviceType.SMOOTHNESS.getScoreDisplay(core.getScoreManager()));
        assertEquals(ScoreAdviceRange.LOW, ScoreAdviceType.PACE.getRange(core.getScoreManager()));

        // Expert ranges: anything up to 33, including -1, is lowest, 34 to 40 low, 41 to 69
        // average, and 70 or more high.
        assertEquals(ScoreExpertRange.LOWEST, ScoreExpertRange.forScore(-1));
        assertEquals(ScoreExpertRange.LOWEST, ScoreExpertRange.forScore(33));
        assertEquals(ScoreExpertRange.LOW, ScoreExpertRange.forScore(34));
        assertEquals(ScoreExpertRange.LOW, ScoreExpertRange.forScore(40));
        assertEquals(ScoreExpertRange.AVERAGE, ScoreExpertRange.forScore(41));
        assertEquals(ScoreExpertRange.AVERAGE, ScoreExpertRange.forScore(69));
        assertEquals(ScoreExpertRange.HIGH, ScoreExpertRange.forScore(70));

        // Overall colour: 33 is red, 34 to 69 amber, and 70 green.
        assertEquals(ScoreOverallColorRange.SCORE_OVERALL_COLOR_RANGE_RED, ScoreOverallColorRange.getForScore(33));
        assertEquals(ScoreOverallColorRange.SCORE_OVERALL_COLOR_RANGE_AMBER, ScoreOverallColorRange.getForScore(34));
        assertEquals(ScoreOverallColorRange.SCORE_OVERALL_COLOR_RANGE_AMBER, ScoreOverallColorRange.getForScore(69));
        assertEquals(ScoreOverallColorRange.SCORE_OVERALL_COLOR_RANGE_GREEN, ScoreOverallColorRange.getForScore(70));

        // Trip scores 2, 3 and 4 fall in the low, medium and high trip ranges.
        assertEquals(ScoreTripRange.SCORE_TRIP_RANGE_LOW, ScoreTripRange.getForScore(2));
        assertEquals(ScoreTripRange.SCORE_TRIP_RANGE_MEDIUM, ScoreTripRange.getForScore(3));
        assertEquals(ScoreTripRange.SCORE_TRIP_RANGE_HIGH, ScoreTripRange.getForScore(4));
    }

    @Test
    public void errorCodesPickTheirMessages() {
        int other = R.string.activation_failed_other;
        // For activation, codes 100, 201 and 202 have their own messages, any other code falls
        // back to the string passed in, and a null error gives null.
        assertEquals(app.getString(R.string.activation_failed_no_connection), CoreErrorHelper.getDisplayStringForActivationError(app, new GeneralError(100), other));
        assertEquals(app.getString(R.string.activation_failed_duplicate_email), CoreErrorHelper.getDisplayStringForActivationError(app, new GeneralError(201), other));
        assertEquals(app.getString(R.string.activation_failed_silenced), CoreErrorHelper.getDisplayStringForActivationError(app, new GeneralError(202), other));
        assertEquals(app.getString(other), CoreErrorHelper.getDisplayStringForActivationError(app, new GeneralError(301), other));
        assertNull(CoreErrorHelper.getDisplayStringForActivationError(app, null, other));

        other = R.string.recording_failed;
        // The recording helper maps codes differently: 301 and 302 have their own messages and 100
        // falls back, so the same code means different things in the two helpers.
        assertEquals(app.getString(R.string.recording_failed_trip_to_short), CoreErrorHelper.getDisplayStringForRecordingError(app, new GeneralError(301), other));
        assertEquals(app.getString(R.string.recording_failed_gps_disabled), CoreErrorHelper.getDisplayStringForRecordingError(app, new GeneralError(302), other));
        assertEquals(app.getString(other), CoreErrorHelper.getDisplayStringForRecordingError(app, new GeneralError(100), other));
        assertNull(CoreErrorHelper.getDisplayStringForRecordingError(app, null, other));
    }

    @Test
    public void registrationFields() {
        // The name is trimmed, and a blank phone becomes null and passes. A phone made of digits,
        // spaces, plus, brackets and dashes is also valid.
        UserDetails valid = new UserDetails(" Ann ", "ann@example.com", " ");
        assertNull(valid.validateName(app));
        assertNull(valid.validateEmail(app));
        assertNull(valid.validatePhone(app));
        assertNull(valid.getPhone());
        assertEquals("Ann", valid.getName());
        assertNull(new UserDetails("Ann", "ann@example.com", "+44 (0) 7700-900123").validatePhone(app));

        UserDetails empty = new UserDetails("", "", "");
        // Empty name and email fields each give their required message. An email without "@", or
        // with nothing after it, is invalid, and so is a phone made of letters.
        assertEquals(app.getString(R.string.nameRequired), empty.validateName(app));
        assertEquals(app.getString(R.string.emailRequired), empty.validateEmail(app));
        assertEquals(app.getString(R.string.emailInvalid), new UserDetails("Ann", "ann.example.com", "").validateEmail(app));
        assertEquals(app.getString(R.string.emailInvalid), new UserDetails("Ann", "ann@", "").validateEmail(app));
        assertEquals(app.getString(R.string.phoneInvalid), new UserDetails("Ann", "ann@example.com", "phone").validatePhone(app));
    }
}
