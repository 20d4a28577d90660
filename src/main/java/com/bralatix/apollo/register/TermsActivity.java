package com.bralatix.apollo.register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bralatix.apollo.R;
import com.bralatix.apollo.home.HomeActivity;
import com.bralatix.apollo.mydriveclasses.MyDriveActivity;
import com.bralatix.apollo.utils.MyDriveLogger;
import com.bralatix.apollo.views.MyDriveButton;

public class TermsActivity extends MyDriveActivity {

  public static final String TAG = "TermsActivity";

  /**
   * The progress bar displayed while the terms are loaded from the web view
   */
  private ProgressBar progressBar;

  /**
   * The button for the user to accept the terms and conditions
   */
  private MyDriveButton acceptButton;

  /**
   * The web view for the terms and conditions
   */
  private WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_terms);

    setTitle(R.string.termsAndConditions);

    progressBar = (ProgressBar)findViewById(R.id.progressBar);

    acceptButton = (MyDriveButton)findViewById(R.id.driveSaveButton_accept);
    // Accept stays hidden and disabled until onPageFinished, so the terms can't be accepted before
    // the page has loaded.
    acceptButton.setVisibility(View.INVISIBLE);
    acceptButton.setEnabled(false);

    webView = (WebView)findViewById(R.id.webView_terms);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        // Page has finished loading, show views
        progressBar.setVisibility(View.INVISIBLE);
        acceptButton.setVisibility(View.VISIBLE);
        acceptButton.setEnabled(true);
      }

      // Returning true stops the web view from navigating itself, so every tapped link opens
      // outside the app. loadUrl calls don't pass through here, so the asset page still loads.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Intercepting urls from clicking (anchor)s
        openBrowserForUrl(url);
        return true;
      }
    });

    acceptButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onAcceptButtonClicked();
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // This reloads on every resume, so onPageFinished fires again and re-enables the button. The
    // progress bar is not shown again.
    webView.loadUrl("file:///android_asset/TermsAndConditions.html");
  }

  private void onAcceptButtonClicked() {
    // Store the acceptance
    getCoreManager().acceptTermsAndConditions(true);

    // If authenticated then go to the Home screen
    // Otherwise go to the Register screen
    Intent intent;
    // The destination is decided after the acceptance has been stored.
    if (getCoreManager().isAuthenticated())
    {
      intent = new Intent(this, HomeActivity.class);
    }
    else
    {
      intent = new Intent(this, RegisterActivity.class);
    }

    startActivity(intent);
    // Finishing removes the terms screen from the back stack once it has been accepted.
    finish();
  }

  @Override
  protected String getTag() { return TAG; }

  /**
   * Open a browser to display the given URL
   *
   * @param url the URL to display
   */
  private void openBrowserForUrl(String url)
  {
    // startActivity throws when no app can handle the URL. The exception is logged and the user
    // stays on the terms page.
    try
    {
      Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      startActivity(intent);
    }
    catch(Exception e)
    {
      MyDriveLogger.Log("e", TAG, "openBrowserForUrl", this, e);
    }
  }
}
