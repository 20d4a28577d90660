/*
 * Settings screen for autostart, its battery threshold and Wi-Fi-only upload, stored in the
 * private SharedPreferences file named by Constants.sharedPrefsStateKey. The enabled flag of the
 * two checkbox TextViews holds each on/off value, and the BatteryIcon's percent holds the
 * threshold; writeSharedPrefs reads all three back from those views. onCreate binds the views,
 * fades the rows, loads the stored values and then wires the listeners. The alpha fields used by
 * setAutostartEnabled record the alpha each view was last animated to, so each fade starts where
 * the previous one ended.
 */
package com.bralatix.apollo.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralatix.apollo.R;
import com.bralatix.apollo.mydriveclasses.MyDriveActivity;
import com.bralatix.apollo.utils.AnimationUtils;
import com.bralatix.apollo.utils.Constants;
import com.bralatix.apollo.views.BatteryIcon;

public class SettingsActivity extends MyDriveActivity {
	public static final String TAG = SettingsActivity.class.getName();

	private TextView checkBoxAutoStart;
	private TextView checkboxWifiOnly;
	private TextView autostartDisabledBelow;
	private BatteryIcon batteryIcon;
	private FrameLayout batteryIconParent;
	private SeekBar autostartSeekBar;
	private RelativeLayout wifiOnlyLayout;
	private RelativeLayout autostartLayout;
	private RelativeLayout autostartDisabledBelowParent;
	private RelativeLayout seekbarParent;
	private TextView seekBarExplanation;
	private TextView wifiOnlyExplanation;

	// Required by AnimationUtils.alphaAnimation(); values between 0.0 and 1.0
	// set to 1.0 as UI element created will be initially 0.6 (0.4 less opaque)
	private float autostartLayoutAlpha = 1, batteryIconParentAlpha = 1,
			autostartDisabledBelowParentAlpha = 1, seekbarParentAlpha = 1,
			autostartSeekBarAlpha = 1, seekBarExplanationAlpha = 1,
			wifiOnlyExplanationAlpha = 1, wifiOnlyLayoutAlpha = 1;

	private SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		mPrefs = getSharedPreferences(Constants.sharedPrefsStateKey,
				MODE_PRIVATE);
		findViews();
		// Inflated with attachToRoot false so the call returns the BatteryIcon itself rather than
		// the parent, which the cast needs; it is then added to the parent by hand.
		batteryIcon = (BatteryIcon) LayoutInflater.from(this).inflate(
				R.layout.battery_icon, batteryIconParent, false);
		batteryIconParent.addView(batteryIcon);
		batteryIcon.initialise();

		final float endAlphaValue = Constants.fadeDownAlpha;

		// change alpha and disable auto
		autostartLayout.startAnimation(AnimationUtils.alphaAnimation(
				autostartLayoutAlpha, endAlphaValue, true));
		autostartLayout.setEnabled(false);
		seekBarExplanation.startAnimation(AnimationUtils.alphaAnimation(
				seekBarExplanationAlpha, endAlphaValue, true));
		wifiOnlyExplanation.startAnimation(AnimationUtils.alphaAnimation(
				wifiOnlyExplanationAlpha, endAlphaValue, true));
		wifiOnlyLayout.setEnabled(false);
		wifiOnlyLayout.startAnimation(AnimationUtils.alphaAnimation(
				wifiOnlyLayoutAlpha, endAlphaValue, true));

		// The first read fades the autostart controls from full alpha to the stored state. The
		// forced disable and the second read then fade them to Constants.fadeDownAlpha and back to
		// the stored state, which leaves the four alpha fields at the stored value.
		readSharedPrefs();
		setAutostartEnabled(false);

		readSharedPrefs();
		// The rows take taps again once the stored state is shown.
		autostartLayout.setEnabled(true);
		wifiOnlyLayout.setEnabled(true);

		// Removing the progress drawable hides the track, so only the custom threshold handle is
		// drawn.
		autostartSeekBar.setProgressDrawable(null);
		autostartSeekBar.setThumb(getResources().getDrawable(
				R.drawable.autostart_threshold_handle));

		autostartSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar bar) {

						// Saving only when the drag ends writes once per gesture rather than on
						// every progress step.
						writeSharedPrefs();
					}

					@Override
					public void onStartTrackingTouch(SeekBar bar) {
					}

					@Override
					public void onProgressChanged(SeekBar bar, int progress,
							boolean fromUser) {
						// Progress is offset by 10 to give the percentage, so progress 0 shows 10%
						// and progress 70 shows 80%.
						int selectedValue = progress + 10;
						batteryIcon.setBatteryPercentToDisplay(selectedValue);
						setAutostartText(selectedValue);
						batteryIcon.requestLayout();
					}
				});

		autostartLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Flipping the TextView's enabled flag is the checkbox toggle; the new value then
				// fades the threshold controls in or out before everything is saved.
				checkBoxAutoStart.setEnabled(!checkBoxAutoStart.isEnabled());
				setAutostartEnabled(checkBoxAutoStart.isEnabled());
				writeSharedPrefs();
			}
		});

		wifiOnlyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkboxWifiOnly.setEnabled(!checkboxWifiOnly.isEnabled());
				writeSharedPrefs();
			}
		});

	}

	private void findViews() {
		autostartLayout = (RelativeLayout) findViewById(R.id.autostartLayout);
		wifiOnlyLayout = (RelativeLayout) findViewById(R.id.wifiOnlyLayout);
		autostartDisabledBelowParent = (RelativeLayout) findViewById(R.id.relativeLayout_autostartDisabledBelowParent);
		checkBoxAutoStart = (TextView) findViewById(R.id.checkBox_autostart);
		checkboxWifiOnly = (TextView) findViewById(R.id.checkBox_wifiOnly);
		autostartDisabledBelow = (TextView) findViewById(R.id.textView_autostartDisabledBelow);
		batteryIconParent = (FrameLayout) findViewById(R.id.frameLayout_batteryIconParent);
		seekbarParent = (RelativeLayout) findViewById(R.id.relativeLayout_seekBarParent);
		autostartSeekBar = (SeekBar) findViewById(R.id.seekbar_autostartBattery);
		seekBarExplanation = (TextView) findViewById(R.id.textView_seekBarExplanation);
		wifiOnlyExplanation = (TextView) findViewById(R.id.textView_wifiOnlyExplanation);

	}

	/**
	 * Missing keys give autostart off, Wi-Fi-only off and an 80% threshold.
	 */
	private void readSharedPrefs() {
		setAutostartEnabled(
				mPrefs.getBoolean(Constants.autostartEnabledStateKey, false));
		int batteryPercent = mPrefs.getInt(
				Constants.autostartBatteryThresholdStateKey, 80);
		batteryIcon.setBatteryPercentToDisplay(batteryPercent);
		batteryIcon.requestLayout();
		setAutostartText(batteryPercent);
		// This is the inverse of the +10 offset in onProgressChanged, so the default 80% becomes
		// progress 70.
		autostartSeekBar.setProgress(batteryPercent - 10);
		checkboxWifiOnly.setEnabled(mPrefs.getBoolean(
				Constants.uploadWifiOnlyStateKey, false));
	}

	private void setAutostartText(int percent) {
		autostartDisabledBelow.setText(getString(R.string.autostartDisabledBelow)
				+ " " + Integer.toString(percent) + "%");
	}

	/**
	 * Enables or disables the threshold controls and fades them to 1.0 or Constants.fadeDownAlpha.
	 * Each animation starts from the alpha stored for that view, and the field is then updated so
	 * the next call continues from there.
	 */
	private void setAutostartEnabled(boolean enabled) {
		float toAlpha = enabled ? 1.0f : Constants.fadeDownAlpha;
		checkBoxAutoStart.setEnabled(enabled);
		seekbarParent.startAnimation(AnimationUtils.alphaAnimation(
				seekbarParentAlpha, toAlpha, true));
		seekbarParentAlpha = toAlpha;
		autostartSeekBar.setEnabled(enabled);
		autostartSeekBar.startAnimation(AnimationUtils.alphaAnimation(
				autostartSeekBarAlpha, toAlpha, true));
		autostartSeekBarAlpha = toAlpha;
		batteryIcon.setEnabled(enabled);
		batteryIconParent.startAnimation(AnimationUtils.alphaAnimation(
				batteryIconParentAlpha, toAlpha, true));
		batteryIconParentAlpha = toAlpha;
		autostartDisabledBelowParent.startAnimation(AnimationUtils
				.alphaAnimation(autostartDisabledBelowParentAlpha, toAlpha,
						true));
		autostartDisabledBelowParentAlpha = toAlpha;
	}

	/**
	 * Saves all three settings together from the view states, so each handler writes the whole
	 * set; commit() writes synchronously on the calling thread.
	 */
	private void writeSharedPrefs() {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(Constants.autostartEnabledStateKey,
				checkBoxAutoStart.isEnabled());
		editor.putBoolean(Constants.uploadWifiOnlyStateKey,
				checkboxWifiOnly.isEnabled());
		editor.putInt(Constants.autostartBatteryThresholdStateKey,
				batteryIcon.getBatteryPercent());

		editor.commit();
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
