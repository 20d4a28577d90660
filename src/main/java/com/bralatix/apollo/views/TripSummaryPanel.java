package com.bralatix.apollo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bralatix.apollo.R;
import com.bralatix.apollo.mydriveclasses.MyDriveApplication;
import com.bralatix.apollo.mydriveclasses.MyDriveTripSummary;
import com.bralatix.apollo.profile.ScoreTripRange;
import com.bralatix.apollo.utils.Constants;
import com.bralatix.drivekit.Trip;
import com.bralatix.sdk.TripSummaryItem;

import java.text.NumberFormat;
import java.util.Date;

/**
 * Panel to display the data from trip summary returned from drive kit  
 * 
 */
public class TripSummaryPanel extends RelativeLayout
{

	/**
	 * Tag
	 */
	public static final String TAG = "TripSummaryPanel";

	/**
	 * Date text
	 */
	private MyDriveTextView dateText;

	/**
	 * Time text
	 */
	private MyDriveTextView timeText;
	
	/**
	 * Distance text
	 */
	private MyDriveTextView distanceText;

	/**
	 * Icon for date text
	 */
	private ImageView dateIcon;

	/**
	 * Icon for distance text
	 */
	private ImageView distanceIcon;

	/**
	 * Trip title text
	 */
	private MyDriveTextView tripTitle;

	/**
	 * Trip score text
	 */
	private MyDriveTextView tripScore;

	/**
	 * Trip duration text
	 */
	private MyDriveTextView tripDurationText;

	/**
	 * Trip incomplete text
	 */
	private MyDriveTextView textNoScore;

	/** 
	 * Icon to display if no score
	 */
	private ImageView noScoreImage;

	/**
	 * Progress bar that is displayed while the trip is processing
	 */
	private ProgressBar progressBar;
	
	/**
	 * ImageView for 'no score' image which is full size.
	 */
	private ImageView noScoreImageFullSize;
	
	/**
	 * LinearLayout for holding the no score images.
	 */
	private LinearLayout noScoreParent;
	
	/**
	 *  The state of the trip. This is used to set the correct image based upon the state of the trip
	 */
	private Trip.State tripState;

	/** trip number as it will be displayed and used. */
	private int tripNumber;

	/** SDK trip number - index. */
	private int sdkTripIndex;
	
	/**
	 * Score of this trip
	 */
	private float tripScoreValue;
	
	/**
	 * Trip duration in ms
	 */
	private long tripDuration;

	/**
	 * Time unit conversions for displaying trip duration 
	 */
	private static final int MS_IN_SECOND = 1000;
	/**
	 * A minute is 60,000 ms, so MS_IN_HOUR is 3,600,000, well within int range.
	 */
	private static final int MS_IN_MINUTE = MS_IN_SECOND * 60;
	private static final int MS_IN_HOUR = MS_IN_MINUTE * 60;

	private float distanceInMiles;

	private float distanceInKilometers;

	private boolean canOverrideTripStatus; // if true, trips still uploading/uploaded long after they ended are shown as a server error

	/**
	 * Amount of time to wait before changing trip status for trips that are in uploading/uploaded state, if they have ended
	 */
	private final long msAfterTripEndToOverrideTripStatus = MS_IN_MINUTE * 15;
	
	private RelativeLayout dateLayoutParent;
	private RelativeLayout distanceLayoutParent;
	
	private NumberFormat numberFormat;


	public TripSummaryPanel(Context context) 
	{
		super(context);
	}

	public TripSummaryPanel(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public int getSdkTripIndex() {
		return sdkTripIndex;
	}

	public void setSdkTripIndex(final int sdkTripIndex) {
		this.sdkTripIndex = sdkTripIndex;
	}

	/**
	 * Every initialise path calls this first, and all setters and formatDisplayFields use these
	 * views.
	 */
	private void findViews()
	{
		noScoreParent = (LinearLayout)findViewById(R.id.linearLayout_nonScoreStateParent);
		tripTitle = (MyDriveTextView)findViewById(R.id.driveSaveTextView_tripTitle);
		tripScore = (MyDriveTextView)findViewById(R.id.driveSaveTextView_score);
		textNoScore = (MyDriveTextView)findViewById(R.id.driveSaveTextView_noScore);
		dateText = (MyDriveTextView)findViewById(R.id.driveSaveTextView_profileDate);
		timeText = (MyDriveTextView)findViewById(R.id.driveSaveTextView_profileTime);
		tripDurationText = (MyDriveTextView)findViewById(R.id.driveSaveTextView_tripDuration);
		distanceText = (MyDriveTextView)findViewById(R.id.driveSaveTextView_profileDistance);

		dateIcon = (ImageView)findViewById(R.id.imageView_profileDate);
		dateIcon.setBackgroundResource(R.drawable.profileicon_date);

		distanceIcon = (ImageView)findViewById(R.id.imageView_profileDistance);
		distanceIcon.setBackgroundResource(R.drawable.profileicon_distance);

		progressBar = (ProgressBar)findViewById(R.id.progressBar);

		noScoreImage = (ImageView)findViewById(R.id.imageView_noScoreImage);
		noScoreImageFullSize = (ImageView)findViewById(R.id.imageView_noScoreImageFullSize);
		// Default-locale format, recreated on each initialise; its fraction digits are set per
		// unit in formatDisplayFields.
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumFractionDigits(0);
		
		dateLayoutParent = (RelativeLayout)findViewById(R.id.relativeLayout_dateParent);
		distanceLayoutParent = (RelativeLayout)findViewById(R.id.relativeLayout_distanceParent);

	}

	/**
	 * Set up the trip summary panel
	 * @param driveSaveTripSummary MyDriveTripSummary, trip summary details
	 */
	public void initialise(final MyDriveTripSummary driveSaveTripSummary)
	{
		// Views must be found before setStartDate and setTripDuration write into them.
		findViews();

		this.tripNumber = driveSaveTripSummary.getTripNumberForDisplay();
		tripScoreValue = driveSaveTripSummary.getScore();
		setStartDate(new Date(driveSaveTripSummary.getStartTime()));
		distanceInMiles = driveSaveTripSummary.getDistanceInMiles();
		distanceInKilometers = driveSaveTripSummary.getDistanceInKilometers();
		// This path takes the trip state as given; the upload-timeout override applies only to the
		// TripSummaryItem path.
		this.tripState = driveSaveTripSummary.getTripState();
		setTripDuration(driveSaveTripSummary.getDuration());

		formatDisplayFields();
	}
	
	/**
	 * Same setup as above, but the display number comes from the caller and the state may be
	 * overridden.
	 */
	public void initialise(final TripSummaryItem tripSummaryItem, final int tripNumber)
	{
		findViews();

		this.tripNumber = tripNumber;
		tripScoreValue = tripSummaryItem.getScore();
		final long startTime =tripSummaryItem.getStartTime();
		final Date startDate = new Date(startTime);
		setStartDate(startDate);
		distanceInMiles = tripSummaryItem.getDistanceInMiles();
		distanceInKilometers = tripSummaryItem.getDistanceInKilometers();
		
		// Cleared first so the fallback below runs whenever no override applied, even when the
		// panel is reused.
		this.tripState = null;
		
		// Only when enabled: a trip still UPLOADED or UPLOADING 15 minutes after its end is shown
		// as a server error.
		if (canOverrideTripStatus)
		{
			if ((tripSummaryItem.getTripSubmitStatus() == Trip.State.UPLOADED) || (tripSummaryItem.getTripSubmitStatus() == Trip.State.UPLOADING))
			{
				// Trip end is start plus duration. For example, a 30-minute trip gives up 45
				// minutes after its start.
				final long tripGiveUpOnServerResponseTime = tripSummaryItem.getStartTime() + tripSummaryItem.getDuration() + msAfterTripEndToOverrideTripStatus;
				// Compared with the device clock, so the result depends on when this runs.
				if (System.currentTimeMillis() > tripGiveUpOnServerResponseTime)
				{
					this.tripState = Trip.State.DISCARDED_SERVER_ERROR;
				}
			}
		}

		if (this.tripState == null)
		{
			this.tripState = tripSummaryItem.getTripSubmitStatus();
		}
		
		setTripDuration(tripSummaryItem.getDuration());

		formatDisplayFields();
	}

	/**
	 * Hides or resets every state view first, so a panel set up again shows nothing from its
	 * previous state. tripState must not be null, since a switch on null throws.
	 */
	private void formatDisplayFields()
	{
		// Default setting for the views. Is overriden for states that don't have these displayed.
		noScoreParent.setVisibility(View.GONE);
		tripScore.setVisibility(View.GONE);
		textNoScore.setVisibility(View.GONE);
		noScoreImage.setVisibility(View.GONE);
		noScoreImageFullSize.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		distanceLayoutParent.setVisibility(View.VISIBLE);
		dateLayoutParent.setVisibility(View.VISIBLE);
		
		// States not listed keep only the defaults above.
		switch (tripState)
		{
		case STARTED:
		case CREATED:
			noScoreImageFullSize.setVisibility(View.VISIBLE);
			noScoreImageFullSize.setImageDrawable(getResources().getDrawable(R.drawable.recording));
			noScoreParent.setVisibility(View.VISIBLE);
			// Distance is hidden while the trip shows as recording.
			distanceLayoutParent.setVisibility(View.GONE);
			break;

		case ENDED:
			noScoreImageFullSize.setVisibility(View.VISIBLE);
			noScoreImageFullSize.setImageDrawable(getResources().getDrawable(R.drawable.stopped));
			noScoreParent.setVisibility(View.VISIBLE);
			break;

		case UPLOADING:
			noScoreImageFullSize.setVisibility(View.VISIBLE);
			noScoreImageFullSize.setImageDrawable(getResources().getDrawable(R.drawable.uploading));
			noScoreParent.setVisibility(View.VISIBLE);
			break;

		case UPLOADED:
			textNoScore.setVisibility(View.VISIBLE);
			textNoScore.setText(R.string.PROCESSING);
			textNoScore.setTextColor(getResources().getColor(R.color.white));
			noScoreParent.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			break;

		case PROCESSED:
			// A score above zero counts as scored, the same test canClickThrough uses.
			if (tripScoreValue > 0)
			{
				// Math.round rounds halves up, so 72.5 becomes 73; the range is chosen from the
				// rounded value.
				final int roundedTripScore = Math.round(tripScoreValue);
				setTripScore(Integer.toString(roundedTripScore));
				// Set the background colour
				final ScoreTripRange range = ScoreTripRange.getForScore(roundedTripScore);
				tripScore.setVisibility(View.VISIBLE);
				
				// A range outside these three leaves the background as it was.
				switch (range)
				{
				case SCORE_TRIP_RANGE_HIGH:
					tripScore.setBackgroundResource(R.drawable.big_green_circle);
					break;

				case SCORE_TRIP_RANGE_MEDIUM:
					tripScore.setBackgroundResource(R.drawable.big_yellow_circle);
					break;

				case SCORE_TRIP_RANGE_LOW:
					tripScore.setBackgroundResource(R.drawable.big_red_circle);
					break;
				}

			}
			else
			{
				// A zero or negative distance picks the couldn't-map image instead of no-data.
				if (distanceInMiles <= 0)
				{
					// No distance was recorded, so the trip couldn't be mapped
					noScoreImageFullSize.setVisibility(View.VISIBLE);
					noScoreImageFullSize.setImageDrawable(getResources().getDrawable(R.drawable.couldntmaptrip));
					noScoreParent.setVisibility(View.VISIBLE);
				}
				else
				{
					// A distance was recorded but no score is available
					noScoreImageFullSize.setVisibility(View.VISIBLE);
					noScoreImageFullSize.setImageDrawable(getResources().getDrawable(R.drawable.nodata));
					noScoreParent.setVisibility(View.VISIBLE);
				}
			}
			break;

		case DISCARDED_CLIENT_ERROR:
		case DISCARDED_SERVER_REJECTED:
		case DISCARDED_SERVER_ERROR:
			noScoreImageFullSize.setVisibility(View.VISIBLE);
			noScoreImageFullSize.setImageDrawable(getResources().getDrawable(R.drawable.error));
			noScoreParent.setVisibility(View.VISIBLE);
			// Error states hide both the date and the distance.
			dateLayoutParent.setVisibility(View.GONE);
			distanceLayoutParent.setVisibility(View.GONE);
			break;

		default:
			break;
		}

		// For example "Trip 5", built from the string resource and the stored display number.
		setTripTitle(getContext().getString(R.string.Trip) + " " + Integer.toString(this.tripNumber));
		
		if (MyDriveApplication.getApp(getContext()).getDistanceUnit() == MyDriveApplication.DistanceUnit.MILES)
		{
			// Miles show no decimals at 0 or at 1000 and above, and one decimal otherwise. For
			// example, 12.34 shows 12.3 and 1500.6 shows 1501 before locale grouping.
			numberFormat.setMaximumFractionDigits((distanceInMiles == 0) || (distanceInMiles >= 1000) ? 0 : 1);
			// The minimum is matched to the maximum so 5.0 shows as "5.0", not "5".
			numberFormat.setMinimumFractionDigits(numberFormat.getMaximumFractionDigits());
			setDistanceText(numberFormat.format(distanceInMiles) + " " + getContext().getString(MyDriveApplication.getApp(getContext()).getStringResourceForDistanceUnit()));
		}
		else
		{
			// Kilometres drop decimals at 0 or above 1000; exactly 1000 keeps one decimal.
			numberFormat.setMaximumFractionDigits((distanceInKilometers == 0) || (distanceInKilometers > 1000) ? 0 : 1);
			numberFormat.setMinimumFractionDigits(numberFormat.getMaximumFractionDigits());
			setDistanceText(numberFormat.format(distanceInKilometers) + " " + getContext().getString(MyDriveApplication.getApp(getContext()).getStringResourceForDistanceUnit()));
		}
		
		
	}

	public long getTripDuration() 
	{
		return tripDuration;
	}

	@SuppressLint("DefaultLocale")
	public void setTripDuration(final long tripDuration) 
	{
		this.tripDuration = tripDuration;
		// A negative duration hides the duration text.
		if (this.tripDuration >= 0)
		{
			long tripLeftoverDurationMs = tripDuration;
			// For example, 3,725,000 ms gives 1 h, 2 min and 5 s, shown as 01:02:05; leftover
			// milliseconds are dropped.
			final long tripWholeHours = tripLeftoverDurationMs / MS_IN_HOUR;
			tripLeftoverDurationMs -= tripWholeHours * MS_IN_HOUR;
			
			final long tripWholeMinutes = tripLeftoverDurationMs / MS_IN_MINUTE;
			tripLeftoverDurationMs -= tripWholeMinutes * MS_IN_MINUTE;
			
			final long tripWholeSeconds = tripLeftoverDurationMs / MS_IN_SECOND;
			
			// The two-digit padding is only a minimum, so 100 hours or more prints three digits.
			final String hms = String.format("%02d:%02d:%02d",tripWholeHours,tripWholeMinutes,tripWholeSeconds);
			
			tripDurationText.setText(hms);
			tripDurationText.setVisibility(VISIBLE);
		}
		else
		{
			tripDurationText.setVisibility(GONE);
		}
	}

	/**
	 * Set the title text
	 * 
	 * @param title String, text to display
	 */
	public void setTripTitle(final String title)
	{
		tripTitle.setText(title);
	}

	public int getTripNumber() {
		return tripNumber;
	}

	/**
	 * Set the trip score text
	 * 
	 * @param score String, text to display
	 */
	public void setTripScore(final String score)
	{
		tripScore.setText(score);
	}

	/**
	 * Set the date text
	 * 
	 * @param text String, text to display
	 */
	public void setDateText(final String text)
	{
		dateText.setText(text);
	}	
	
	/**
	 * Set the date text (and the time text)
	 * 
	 * @param startDate Start date of the trip
	 */
	public void setStartDate(final Date startDate)
	{
		setDateText(Constants.journeyDateFormat.format(startDate));
		
		this.timeText.setText(Constants.journeyTimeFormat.format(startDate));
	}

	/**
	 * Set the distance text
	 * 
	 * @param text String, text to display
	 */
	public void setDistanceText(final String text)
	{
		this.distanceText.setText(text);
	}

	/**
	 * Get the image display for the date
	 * 
	 * @return ImageView, image view for date icon
	 */
	public ImageView getDateIcon()
	{
		return dateIcon;
	}

	/**
	 * Get the image display for the distance
	 * 
	 * @return ImageView, image view for distance icon
	 */
	public ImageView getDistanceIcon()
	{
		return distanceIcon;
	}
	
	/**
	 * Returns whether this trip panel allows the user to click through to trip details. True if we have a score to display.
	 */
	public boolean canClickThrough() 
	{
		// Based only on the score, not on the trip state.
		return tripScoreValue > 0; 
	}

	public Trip.State getTripState() {
		return tripState;
	}

	public boolean isCanOverrideTripStatus() {
		return canOverrideTripStatus;
	}

	public void setCanOverrideTripStatus(final boolean canOverrideTripStatus) {
		this.canOverrideTripStatus = canOverrideTripStatus;
	}

}
