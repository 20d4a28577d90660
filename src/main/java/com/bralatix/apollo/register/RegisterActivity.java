/*
 * Activity that sets the registration title and hosts a RegisterFragment as its whole content.
 */
package com.bralatix.apollo.register;

import android.os.Bundle;

import com.bralatix.apollo.R;
import com.bralatix.apollo.mydriveclasses.MyDriveActivity;

/**
 * Holds the RegisterFragment.
 */
public class RegisterActivity extends MyDriveActivity {

  public static final String TAG = "RegisterActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.register);
    // After recreation the fragment manager restores the fragment itself, so adding one only on a
    // fresh start avoids a second copy.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(android.R.id.content, new RegisterFragment(), RegisterFragment.FRAGMENT_TAG).commit();
    }
  }

  @Override
  protected String getTag() { return TAG; }
}
