/*
 * Collects a name, email and phone number, validates each field, and asks the telematics core
 * manager to register and authenticate the user with those details. After a valid submission, a
 * handler runnable re-enables the register button after three seconds, or sooner if notifyCallBack
 * fires first. notifyCallBack then posts error handling and an authentication check to the
 * handler. Once the core manager reports the user as authenticated, the entered details are saved
 * and this screen is replaced by the home activity.
 */
package com.bralatix.apollo.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralatix.apollo.R;
import com.bralatix.apollo.home.HomeActivity;
import com.bralatix.apollo.mydriveclasses.MyDriveFragment;
import com.bralatix.apollo.mydriveclasses.UserDetails;
import com.bralatix.apollo.views.MyDriveButton;
import com.bralatix.apollo.views.MyDriveEditText;

import java.util.HashMap;

public class RegisterFragment extends MyDriveFragment {

  public static final String FRAGMENT_TAG = "RegisterFragment";

  /**
   * Email MyDriveEditText
   */
  private MyDriveEditText txtEmail;

  /**
   * Name MyDriveEditText
   */
  private MyDriveEditText txtName;

  /**
   * The user's phone number
   */
  private MyDriveEditText txtPhone;

  /**
   * The register button
   */
  private MyDriveButton btnRegister;

  /**
   * Shared by the delayed re-enable posted on submit and the immediate one posted by
   * notifyCallBack. Because it removes any queued copies of itself when it runs, whichever copy
   * runs first also cancels the other.
   */
  private Runnable enableRegisterButtonRunnable = new Runnable() {
    @Override
    public void run() {
      // run only once
      getHandler().removeCallbacks(this);
      btnRegister.setEnabled(true);
    }
  };

  @Override
  protected int getViewResource() {
    return R.layout.fragment_register;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = super.onCreateView(inflater,container,savedInstanceState);

    txtName = (MyDriveEditText) view.findViewById(R.id.editText_name);
    txtEmail = (MyDriveEditText) view.findViewById(R.id.editText_email);
    txtPhone = (MyDriveEditText) view.findViewById(R.id.editText_phone);
    btnRegister = (MyDriveButton) view.findViewById(R.id.driveSaveButton_register);
    btnRegister.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        onRegisterButtonClick();
      }
    });

    return view;
  }

  @Override public String getTitle() {
    return getString(R.string.register);
  }

  /**
   * This method is called when the register button is clicked, and it validates the contents of the name/email/phone
   * text fields. If these are all valid, it will send the details to
   * the mydrive core service.
   */
  private void onRegisterButtonClick() {

    // Built fresh from the current field text on each click, so validation sees exactly what is on
    // screen.
    UserDetails userDetails = new UserDetails(
        txtName.getText().toString(),
        txtEmail.getText().toString(),
        txtPhone.getText().toString());

    // All three validators run even after one fails, so every invalid field shows its error at
    // once. Each error is cleared first, so a field corrected since the last click loses its old
    // message.
    boolean valid = true;
    String error;
    txtName.setError(null);
    error = userDetails.validateName(getActivity());
    if (error != null) {
      txtName.setError(error);
      valid = false;
    }

    txtEmail.setError(null);
    error = userDetails.validateEmail(getActivity());
    if (error != null)
    {
      txtEmail.setError(error);
      valid = false;
    }

    txtPhone.setError(null);
    error = userDetails.validatePhone(getActivity());
    if (error != null)
    {
      txtPhone.setError(error);
      valid = false;
    }

    if (valid) {
      // The map is sent empty when getPhone returns null.
      HashMap<String, String> customFields = new HashMap<>(1);
      if (userDetails.getPhone() != null) {
        customFields.put("mobile_number", userDetails.getPhone());
      }
      // This call does not navigate; moving on to the home screen happens only in
      // startHomeActivityIfAuthenticated.
      getApp().getTelematicsCore().getCoreManager().registerAndAuthenticate(userDetails.getName(),
          userDetails.getEmail(), customFields);

      // re-enable the button after a delay
      getHandler().postDelayed(enableRegisterButtonRunnable, 3000);
    }
  }

  /**
   * Cancels any pending three-second re-enable and posts an immediate one. It then queues error
   * handling and the authentication check on the handler, after the base class has handled the
   * callback.
   */
  @Override
  public synchronized void notifyCallBack() {
    super.notifyCallBack();

    // Removing before posting keeps at most one copy of the re-enable runnable queued.
    getHandler().removeCallbacks(enableRegisterButtonRunnable);
    getHandler().post(enableRegisterButtonRunnable);

    getHandler().post(new Runnable() {
      @Override public void run() {
        // Errors are reported before authentication is checked, whatever the outcome.
        handleErrors();
        startHomeActivityIfAuthenticated();
      }
    });
  }

  private void handleErrors() {
    handleActivationError(getCoreManagerError(), R.string.activation_failed_other);
  }

  private void startHomeActivityIfAuthenticated() {
    if (getApp().getTelematicsCore().getCoreManager().isAuthenticated()) {

      // Details are re-read from the fields, so what gets saved is whatever they hold when
      // authentication is confirmed.
      UserDetails userDetails = new UserDetails(
          txtName.getText().toString(),
          txtEmail.getText().toString(),
          txtPhone.getText().toString());
      userDetails.save(getApp());

      Intent intent = new Intent(getActivity(), HomeActivity.class);
      getActivity().startActivity(intent);
      // Finishing removes this screen, so pressing back from the home screen does not return to
      // registration.
      getActivity().finish();
    }
  }

  @Override protected String getFragmentTag() {
    return FRAGMENT_TAG;
  }

  @Override
  protected boolean shouldRefreshOnTimer() {
    return false;
  }
}
