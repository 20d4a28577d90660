/*
 * Shows the driver's profile: the trip count, the total distance, and either the overall and four
 * category scores or, below a distance threshold, how much distance is still needed before scores
 * appear. onStart gets the trip provider from the host activity when it has none, sets the row
 * titles and calls updateViews. updateViews refreshes the provider, writes the trip title, reads
 * the distance in the app's current unit and picks the full or the pre-score layout. While
 * resumed, the fragment is an observer of the score and trip listener helpers, and notifyCallBack
 * reposts updateViews onto the handler. Clicks either toggle the info box or pass the clicked
 * view's tag to the selection listener.
 */
package com.bralatix.apollo.profile;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralatix.apollo.R;
import com.bralatix.apollo.interfaces.Interfaces;
import com.bralatix.apollo.mydriveclasses.MyDriveApplication;
import com.bralatix.apollo.mydriveclasses.MyDriveFragment;
import com.bralatix.apollo.utils.AnimationUtils;
import com.bralatix.apollo.utils.Constants;
import com.bralatix.apollo.utils.MyDriveLogger;
import com.bralatix.apollo.views.MyDriveTextView;
import com.bralatix.sdk.ScoreManager;

import java.text.NumberFormat;

/**
 * Profile Screen
 */
public class ProfileFragment extends MyDriveFragment implements View.OnClickListener {
    /**
     * Returned by getFragmentTag and used as the tag in error logs.
     */
    public static final String FRAGMENT_TAG = "ProfileFragment";
    private RelativeLayout profileBlueBox;
    private RelativeLayout profileBlueBoxClear;
    private RelativeLayout anticipationLayout;
    private RelativeLayout paceLayout;
    private RelativeLayout calmnessLayout;
    private RelativeLayout smoothnessLayout;
    private LinearLayout distanceParent;
    private MyDriveTextView moreInfoText;
    private MyDriveTextView tripsTitle;
    private RelativeLayout profileInfoBoxWithTitle;
    private LinearLayout profileInfoBoxParent;
    /**
     * Flipped by onClick on moreInfoText or profileBlueBox. On the full profile it decides whether
     * the info box shows and whether the label reads "less info" or "more info". It starts false,
     * so the box starts hidden.
     */
    private boolean moreInfoBoxShouldBeVisible = false;
    /**
     * Distance needed before scores are shown, in the app's current unit. updateViews sets it from
     * the miles or km constant.
     */
    private int distanceThresholdValue;
    private MyDriveTextView profileScore;
    /**
     * Total distance in the current unit, computed in updateViews and read by both display
     * methods.
     */
    private float distanceTotal;

    /**
     * Filled lazily by getScoreManager.
     */
    private ScoreManager scoreManager;

    /**
     * Set through setProfileTripsProvider or fetched in onStart. updateViews calls it without a
     * null check, so it must be non-null by the time updateViews runs.
     */
    private ProfileTripsProvider profileTripsProvider;
    /**
     * Created lazily by getDistanceNumberFormat.
     */
    private NumberFormat distanceNumberFormat;

    /**
     * The superclass inflates the view, which is then searched once so the other methods can use
     * the cached references.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //--- create the view
        View viewRoot = super.onCreateView(inflater, container, savedInstanceState);

        //--- declare old controls
        profileBlueBoxClear = (RelativeLayout) viewRoot.findViewById(R.id.relativelayout_profileBlueBoxClear);
        profileBlueBox = (RelativeLayout) viewRoot.findViewById(R.id.relativelayout_profileBlueBox);

        profileInfoBoxWithTitle = (RelativeLayout) viewRoot.findViewById(R.id.profileInfoBox);
        //--- declare for base layout
        profileScore = (MyDriveTextView) viewRoot.findViewById(R.id.driveSaveTextView_profileScore);
        distanceParent = (LinearLayout) viewRoot.findViewById(R.id.iconTextLayout_profileDistance);
        anticipationLayout = (RelativeLayout) viewRoot.findViewById(R.id.relativeLayout_anticipation);
        smoothnessLayout = (RelativeLayout) viewRoot.findViewById(R.id.relativeLayout_smoothness);
        paceLayout = (RelativeLayout) viewRoot.findViewById(R.id.relativeLayout_pace);
        calmnessLayout = (RelativeLayout) viewRoot.findViewById(R.id.relativeLayout_calmness);
        moreInfoText = (MyDriveTextView) viewRoot.findViewById(R.id.driveSaveTextView_moreInfoText);
        // The trips title is found by its tag, not by an id. That same tag is what onClick
        // forwards for it.
        tripsTitle = (MyDriveTextView) viewRoot.findViewWithTag(Constants.tripsListStateKey);
        profileInfoBoxParent = (LinearLayout) viewRoot.findViewById(R.id.linearLayout_profileInfoBoxParent);

        //--- set tags for navigation
        // set the tag on the inner layout so that the whole item is clickable
        anticipationLayout.findViewById(R.id.relativeLayout_innerLayout).setTag(ScoreAdviceType.ANTICIPATION);
        // Each of the four rows tags its inner layout with its ScoreAdviceType. onClick sends that
        // tag to the selection listener, so the tag chosen here decides which advice is opened.
        anticipationLayout.findViewById(R.id.relativeLayout_innerLayout).setOnClickListener(this);
        smoothnessLayout.findViewById(R.id.relativeLayout_innerLayout).setTag(ScoreAdviceType.SMOOTHNESS);
        smoothnessLayout.findViewById(R.id.relativeLayout_innerLayout).setOnClickListener(this);
        paceLayout.findViewById(R.id.relativeLayout_innerLayout).setTag(ScoreAdviceType.PACE);
        paceLayout.findViewById(R.id.relativeLayout_innerLayout).setOnClickListener(this);
        calmnessLayout.findViewById(R.id.relativeLayout_innerLayout).setTag(ScoreAdviceType.CALMNESS);
        calmnessLayout.findViewById(R.id.relativeLayout_innerLayout).setOnClickListener(this);

        //--- attach listeners
        moreInfoText.setOnClickListener(this);
        // The tag of the trips title is what onClick forwards, so it opens the profile trip list.
        tripsTitle.setOnClickListener(this);
        // The score box toggles the info box in the same way as the more-info text (see onClick).
        profileBlueBox.setOnClickListener(this);

        // The distance row uses the shared icon-and-text layout, so only its icon is set here. Its
        // text is written in displayFullProfile.
        distanceParent.findViewById(R.id.imageView_image).setBackgroundResource(R.drawable.profileicon_distance);


        return viewRoot;
    }


    /**
     * The provider is fetched only while the field is null, so a provider from
     * setProfileTripsProvider, or one fetched on an earlier start, is kept. updateViews runs last
     * so the screen matches current data when it appears.
     */
    @Override
    public void onStart() {
        super.onStart();

        // If the activity does not implement TripListProviderSource and no provider was set, the
        // field stays null.
        if (profileTripsProvider == null && getActivity() instanceof Interfaces.TripListProviderSource) {
            profileTripsProvider = ((Interfaces.TripListProviderSource) getActivity()).getProfileTripsProvider(this);
        }
        ((MyDriveTextView) anticipationLayout.findViewById(R.id.driveSaveTextView_title)).setText(R.string.anticipation);
        ((MyDriveTextView) smoothnessLayout.findViewById(R.id.driveSaveTextView_title)).setText(R.string.smoothness);
        ((MyDriveTextView) paceLayout.findViewById(R.id.driveSaveTextView_title)).setText(R.string.pace);
        ((MyDriveTextView) calmnessLayout.findViewById(R.id.driveSaveTextView_title)).setText(R.string.calmness);
        updateViews();
    }

    /**
     * Registration here is paired with removal in onPause, so score and trip callbacks reach this
     * fragment only between onResume and onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        getApp().getSDKScoreManagerListenerHelper().addObserver(this);
        getApp().getSDKTripManagerListenerHelper().addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getApp().getSDKScoreManagerListenerHelper().removeObserver(this);
        getApp().getSDKTripManagerListenerHelper().removeObserver(this);
    }


    @Override
    public String getTitle() {
        return getString(R.string.profile);
    }


    /**
     * when calling this method, it gets the latest trips from the sdk and then updates the view
     */
    @Override
    public synchronized void notifyCallBack() {
        // Posting to the handler runs updateViews on the handler's thread, not on the thread that
        // called notifyCallBack.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                updateViews();
            }
        });
    }

    /**
     * Title examples: 0 trips gives noTripsRecorded, 1 gives "1 " plus Trip, 7 gives "7 " plus
     * trips. The comparison is inclusive: a total exactly equal to the threshold already shows the
     * full profile.
     */
    private void updateViews() {
        int numberOfTrips;
        // This must come before getCount, because the count is read from the filtered list that
        // this call rebuilds.
        profileTripsProvider.notifyDataSetChanged();
        numberOfTrips = profileTripsProvider.getCount();
        String title;
        if (numberOfTrips > 0) {
            if (numberOfTrips == 1) {
                title = numberOfTrips + " " + getString(R.string.Trip);
            } else {
                title = numberOfTrips + " " + getString(R.string.trips);
            }
        } else {
            title = getString(R.string.noTripsRecorded);
        }
        tripsTitle.setText(title);
        distanceTotal = getTripsDistanceTotal(getApp().getDistanceUnit());
        // The total and the threshold both come from the same getDistanceUnit value, so they are
        // compared in one unit.
        distanceThresholdValue = getApp().getDistanceUnit() == MyDriveApplication.DistanceUnit.MILES ? Constants.thresholdToShowScoreInMiles : Constants.thresholdToShowScoreInKm;

        if (distanceTotal >= distanceThresholdValue) {
            //--- Full profile screen
            displayFullProfile();
        } else {
            //--- prescore screen
            displayPreScoreProfile();
        }

    }


    /**
     * Sets the label for the current toggle state and animates the box. Below API 11 it fades the
     * box over half the view flip speed. The box is made visible at the start of a fade-in and set
     * to GONE only at the end of a fade-out, so both fades can be seen, and the label is disabled
     * while fading. From API 11 on, a LayoutTransition is added once to the parent and animates
     * the plain visibility change. The API 11 calls are behind the version check, which is why
     * NewApi is suppressed.
     */
    @SuppressLint("NewApi")
    private void setMoreInfoText() {

        moreInfoText.setText(moreInfoBoxShouldBeVisible ? R.string.lessInfo : R.string.moreInfo);
        //--- set animation when showing/hiding the box

        if (Build.VERSION.SDK_INT < 11) {
            float fromAlpha;
            float toAlpha;
            if (moreInfoBoxShouldBeVisible) {
                fromAlpha = 0.0f;
                toAlpha = 1.0f;
            } else {
                fromAlpha = 1.0f;
                toAlpha = 0.0f;
            }
            Animation anim = new AlphaAnimation(fromAlpha, toAlpha);
            anim.setInterpolator(AnimationUtils.getInterpolator());
            anim.setDuration(AnimationUtils.getViewFlipSpeed() / 2);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //--- disable button while animating
                    moreInfoText.setEnabled(false);
                    if (moreInfoBoxShouldBeVisible) {
                        profileInfoBoxWithTitle.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    moreInfoText.setEnabled(true);
                    profileInfoBoxWithTitle.setVisibility(moreInfoBoxShouldBeVisible ? View.VISIBLE : View.GONE);
                }
            });
            profileInfoBoxWithTitle.startAnimation(anim);
        } else {
            profileInfoBoxWithTitle.setPivotY(0);
            if (profileInfoBoxParent.getLayoutTransition() == null) {
                profileInfoBoxParent.setLayoutTransition(new LayoutTransition());
            }
            profileInfoBoxWithTitle.setVisibility(moreInfoBoxShouldBeVisible ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Displays the profile score screen
     */
    private void displayFullProfile() {
        //--- set blue boxes (score vs distance to go)
        profileBlueBox.setVisibility(View.VISIBLE);
        profileBlueBoxClear.setVisibility(View.GONE);
        // When the toggle is on, the box keeps its visibility and setMoreInfoText applies the
        // state.
        if (!moreInfoBoxShouldBeVisible) {
            profileInfoBoxWithTitle.setVisibility(View.GONE);
        }
        setMoreInfoText();
        //--- Score
        float score = getScoreManager().getScoreProperty("overall");
        String profileScoreAsString;
        // A negative overall score shows "-". Otherwise it is rounded, so 72.6 shows "73". The
        // category scores below are rounded without this check.
        if (score >= 0) {
            profileScoreAsString = Integer.toString(Math.round(score));
        } else {
            profileScoreAsString = "-";
        }
        profileScore.setText(profileScoreAsString);

        //--- Distance / trips
        ((MyDriveTextView) distanceParent.findViewById(R.id.driveSaveTextView_text)).setText(getDistanceNumberFormat().format(distanceTotal)
                + " " + getString(getApp().getStringResourceForDistanceUnit()));
        //--- Score boxes
        anticipationLayout.setVisibility(View.VISIBLE);
        smoothnessLayout.setVisibility(View.VISIBLE);
        paceLayout.setVisibility(View.VISIBLE);
        calmnessLayout.setVisibility(View.VISIBLE);

        //--- Anticipation score
        float anticipationScore = getScoreManager().getScoreProperty("anticipation");
        ((MyDriveTextView) anticipationLayout.findViewById(R.id.driveSaveTextView_score)).setText(Integer.toString(Math.round(anticipationScore)));
        anticipationLayout.findViewById(R.id.driveSaveTextView_score).setBackgroundResource(getBackgroundResourceForScoreAdviceType(ScoreAdviceType.ANTICIPATION));

        //--- Smoothness score
        float smoothnessScore = getScoreManager().getScoreProperty("smoothness");
        ((MyDriveTextView) smoothnessLayout.findViewById(R.id.driveSaveTextView_score)).setText(Integer.toString(Math.round(smoothnessScore)));
        smoothnessLayout.findViewById(R.id.driveSaveTextView_score).setBackgroundResource(getBackgroundResourceForScoreAdviceType(ScoreAdviceType.SMOOTHNESS));

        //--- Pace score
        float paceScore = getScoreManager().getScoreProperty("pace");
        ((MyDriveTextView) paceLayout.findViewById(R.id.driveSaveTextView_score)).setText(Integer.toString(Math.round(paceScore)));
        paceLayout.findViewById(R.id.driveSaveTextView_score).setBackgroundResource(getBackgroundResourceForScoreAdviceType(ScoreAdviceType.PACE));

        //--- Calmness score
        float calmnessScore = getScoreManager().getScoreProperty("calmness");
        ((MyDriveTextView) calmnessLayout.findViewById(R.id.driveSaveTextView_score)).setText(Integer.toString(Math.round(calmnessScore)));
        calmnessLayout.findViewById(R.id.driveSaveTextView_score).setBackgroundResource(getBackgroundResourceForScoreAdviceType(ScoreAdviceType.CALMNESS));

        //--- set message box

        ScoreExpertRange scoreExpertRange = ScoreExpertRange.forScore(Math.round(score));
        ((MyDriveTextView) profileInfoBoxWithTitle.findViewById(R.id.driveSaveTextView_headerText)).setText(scoreExpertRange.getRangeTitleStringId());
        ((MyDriveTextView) profileInfoBoxWithTitle.findViewById(R.id.driveSaveTextView_detailText)).setText(scoreExpertRange.getRangeAdviceStringId());


        //--- Score background
        ScoreOverallColorRange scoreOverallColorRange = ScoreOverallColorRange.getForScore(Math.round(score));
        // The big circle colour follows the colour range of the rounded overall score: green,
        // amber (yellow drawable) or red.
        switch (scoreOverallColorRange) {
            case SCORE_OVERALL_COLOR_RANGE_GREEN:
                profileScore.setBackgroundResource(R.drawable.big_green_circle);
                break;
            case SCORE_OVERALL_COLOR_RANGE_AMBER:
                profileScore.setBackgroundResource(R.drawable.big_yellow_circle);
                break;
            case SCORE_OVERALL_COLOR_RANGE_RED:
                profileScore.setBackgroundResource(R.drawable.big_red_circle);
        }
    }

    /**
     * Maps the range that the type computes from the score manager to a small circle: HIGH is
     * green, MEDIUM is yellow, and LOW or any other value is red.
     */
    private int getBackgroundResourceForScoreAdviceType(ScoreAdviceType scoreAdviceType) {
        final ScoreAdviceRange scoreAdviceRange = scoreAdviceType.getRange(getScoreManager());
        final int backgroundResource;
        switch (scoreAdviceRange) {
            case HIGH:
                //--- green
                backgroundResource = R.drawable.small_green_circle;
                break;
            case MEDIUM:
                //--- yellow
                backgroundResource = R.drawable.small_yellow_circle;
                break;
            case LOW:
            default:
                //--- red
                backgroundResource = R.drawable.small_red_circle;
                break;
        }
        return backgroundResource;
    }

    /**
     * Displays the collect more data screen
     */
    private void displayPreScoreProfile() {
        //--- set blue boxes (score vs distance to go)
        profileBlueBox.setVisibility(View.GONE);
        // The clear box, which shows the distance still to go, replaces the score box.
        profileBlueBoxClear.setVisibility(View.VISIBLE);
        //--- hide score boxes
        anticipationLayout.setVisibility(View.GONE);
        smoothnessLayout.setVisibility(View.GONE);
        paceLayout.setVisibility(View.GONE);
        calmnessLayout.setVisibility(View.GONE);
        // Here the info box is shown whatever the toggle says, because it carries the "almost
        // there" message. For example, a threshold of 50 and a total of 12.3 give round(37.7) =
        // 38, which appears in the clear box and in bold in the message.
        profileInfoBoxWithTitle.setVisibility(View.VISIBLE);

        //--- set message box
        int distanceToGo = Math.round(distanceThresholdValue - distanceTotal);
        ((MyDriveTextView) profileBlueBoxClear.findViewById(R.id.driveSaveTextView_distanceValue)).setText(Integer.toString(distanceToGo));
        ((MyDriveTextView) profileBlueBoxClear.findViewById(R.id.driveSaveTextView_distancetoGo)).setText(getString(getApp().getStringResourceForDistanceUnit()) + " " + getString(R.string.toGo));
        ((MyDriveTextView) profileInfoBoxWithTitle.findViewById(R.id.driveSaveTextView_headerText)).setText(getString(R.string.almostThere));

        //--- set bold text
        Spanned almostThereMessageBase = Html.fromHtml(getString(R.string.almostThereMessagePart1)
                + " "
                + "<b>"
                + Integer.toString(distanceToGo)
                + " "
                + getString(getApp().getStringResourceForDistanceUnit())
                + "</b> "
                + getString(R.string.almostThereMessagePart2));

        // Html.fromHtml turns the b tags around the distance into a bold span. The result is
        // wrapped in a SpannableString before it is set.
        SpannableString spannableMessage = new SpannableString(almostThereMessageBase);
        ((MyDriveTextView) profileInfoBoxWithTitle.findViewById(R.id.driveSaveTextView_detailText)).setText(spannableMessage);
    }



    /**
     * KM uses the score manager's km total. Every other unit uses the miles total.
     */
    private float getTripsDistanceTotal(MyDriveApplication.DistanceUnit distanceUnit) {
        return (distanceUnit == MyDriveApplication.DistanceUnit.KM) ? getScoreManager().getTotalDistanceInKm() : getScoreManager().getTotalDistanceInMiles();
    }


    @Override
    protected int getViewResource() {
        return R.layout.fragment_profile;
    }

    @Override
    protected String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    /**
     * Fetched on first use and then cached for the fragment's lifetime.
     */
    private ScoreManager getScoreManager() {
        if (scoreManager == null) {
            scoreManager = getApp().getTelematicsCore().getScoreManager();
        }
        return scoreManager;
    }


    @Override
    public void onClick(View viewClicked) {
        // These two views toggle the box. Every other clicked view, meaning the four category rows
        // and the trips title, is handled by forwarding its tag.
        if (viewClicked == moreInfoText || viewClicked == profileBlueBox) {
            //--- toggle more info state
            moreInfoBoxShouldBeVisible = !moreInfoBoxShouldBeVisible;
            //--- set text with new animation
            setMoreInfoText();

        } else {
            if (getSelectionListener() != null) {
                getSelectionListener().itemSelected(this, viewClicked.getTag());
            } else {
                // If there is no selection listener, the click is only logged and nothing is
                // opened.
                MyDriveLogger.Log("e", FRAGMENT_TAG, "onClick", getActivity(), "Item clicked but getSelectionListener() returned null");
            }
        }
    }

    @Override
    protected boolean shouldRefreshOnTimer() {
        // Updates here come from onStart and notifyCallBack.
        return false;
    }

    public NumberFormat getDistanceNumberFormat() {
        if (distanceNumberFormat == null) {
            // Uses the default locale with at most one decimal place, so 12.34 becomes "12.3" and
            // 12.0 becomes "12"; locale grouping can add separators, for example "1,234.6".
            distanceNumberFormat = NumberFormat.getInstance();
            distanceNumberFormat.setMaximumFractionDigits(1);
        }
        return distanceNumberFormat;
    }


    /**
     * If this is called before onStart, onStart keeps this provider instead of asking the activity
     * for one.
     */
    public void setProfileTripsProvider(ProfileTripsProvider profileTripsProvider) {
        this.profileTripsProvider = profileTripsProvider;
    }

}
