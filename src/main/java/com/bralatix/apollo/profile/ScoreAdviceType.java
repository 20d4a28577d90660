package com.bralatix.apollo.profile;

import com.bralatix.apollo.R;
import com.bralatix.sdk.ScoreManager;

/**
 * This enum contains the different advice groups.
 * Each enum holds its score property and resource IDs for tips to show to the user when their score is low, medium and high.
 *
 */
public enum ScoreAdviceType
{
    /**
     * Anticipation advice group
     */
    ANTICIPATION("anticipation", R.string.score_advice_title_anticipation,
            R.string.score_advice_anticipation_high, R.string.score_advice_anticipation_medium,
            R.string.score_advice_anticipation_low),

    /**
     * Smoothness advice group
     */
    SMOOTHNESS("smoothness", R.string.score_advice_title_smoothness,
            R.string.score_advice_smoothness_high, R.string.score_advice_smoothness_medium,
            R.string.score_advice_smoothness_low),

    /**
     * Pace advice group
     */
    PACE("pace", R.string.score_advice_title_pace, R.string.score_advice_pace_high,
            R.string.score_advice_pace_medium, R.string.score_advice_pace_low),

    /**
     * Calmness advice group
     */
    CALMNESS("calmness", R.string.score_advice_title_calmness, R.string.score_advice_calmness_high,
            R.string.score_advice_calmness_medium, R.string.score_advice_calmness_low);

    /**
     * Upper ranges for the low and medium scores.
     */
    private static final int SCORE_LOW = 33;
    /**
     * Both bounds are inclusive and checked against the unrounded float score: 33 or less is LOW,
     * above 33 up to 69 is MEDIUM, above 69 is HIGH. So 33.4 is MEDIUM and 69.2 is HIGH.
     */
    private static final int SCORE_MEDIUM = 69;

    /**
     * The score property this advice type is associated with
     */
    private String scoreProperty;

    /**
     * The resource ID of the title to use for this advice group
     */
    private int titleResId;

    /**
     * The resource IDs for the different ranges of advice to display depending on the value of the associated score property
     */
    private int highResId;
    private int mediumResId;
    private int lowResId;

    /**
     * Construct a new advice type given the required parameters.
     */
    ScoreAdviceType(String scoreProperty, int titleResId, int highResId, int mediumResId,
            int lowResId) {
        this.scoreProperty = scoreProperty;
        this.titleResId = titleResId;
        this.highResId = highResId;
        this.mediumResId = mediumResId;
        this.lowResId = lowResId;
    }

    public String getScoreProperty() {
        return scoreProperty;
    }

    public int getTitleResId() { return titleResId; }

    /**
     * Gets the resource ID that describes the score range for this advice type using the given score manager.
     *
     * @param scoreManager the score manager to use to get the score for this advice type.
     * @return The ID of the resource
     */
    public int getRangeDescriptionResId(ScoreManager scoreManager)
    {
        // This starting value is only a fallback, because getRange always returns one of the three
        // cases below.
        int resId = lowResId;

        ScoreAdviceRange range = getRange(scoreManager);
        switch (range)
        {
            case HIGH:
                resId = highResId;
                break;
            case MEDIUM:
                resId = mediumResId;
                break;
            case LOW:
                resId = lowResId;
                break;
        }

        return resId;
    }

    public ScoreAdviceRange getRange(ScoreManager scoreManager) {
        // The checks run from the lowest bound up, so the first bound the score fits decides the
        // range, and anything above SCORE_MEDIUM stays HIGH.
        ScoreAdviceRange range = ScoreAdviceRange.HIGH;

        float score = getScore(scoreManager);
        if (score <= SCORE_LOW) {
            range = ScoreAdviceRange.LOW;
        }
        else if (score <= SCORE_MEDIUM) {
            range = ScoreAdviceRange.MEDIUM;
        }

        return range;
    }

    /**
     * Get the score for this advice item from the given scoreManager.
     *
     * @param scoreManager the score manager to get the score from
     * @return The score
     */
    public float getScore(ScoreManager scoreManager) {
        return scoreManager.getScoreProperty(scoreProperty);
    }

    /**
     * Gets the value to display for the associated score property as a string, rounded to a whole number.
     *
     * @param scoreManager the score manager to get the score from
     * @return The score display string
     */
    public String getScoreDisplay(ScoreManager scoreManager) {
        float score = getScore(scoreManager);
        // Math.round rounds halves up, so 69.5 shows as "70". The range still uses the raw score,
        // so 69.4 shows "69" but falls in HIGH.
        return Integer.toString(Math.round(score));
    }
}
