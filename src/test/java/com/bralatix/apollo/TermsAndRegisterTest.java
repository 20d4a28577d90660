/*
 * Drives the terms and registration screens under Robolectric and checks what each one shows,
 * stores and starts next. The launcher must be TermsActivity. Its accept button is still invisible
 * after setup and becomes visible only when its WebView client's onPageFinished runs, so
 * loadedTerms fires that callback by hand. Accepting writes termsAccepted into the telematics_data
 * preferences and then opens RegisterActivity, or HomeActivity once a user has registered. fill
 * types the three fields and presses register; the tests then wait on the SDK and read the field
 * errors, the saved UserDetails, the core manager or the latest alert dialog.
 */
package com.bralatix.apollo;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.bralatix.apollo.home.HomeActivity;
import com.bralatix.apollo.mydriveclasses.UserDetails;
import com.bralatix.apollo.register.RegisterActivity;
import com.bralatix.apollo.register.TermsActivity;
import com.bralatix.telematics.data.DataAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The terms, their acceptance and registration. */
public class TermsAndRegisterTest extends AppHarness {

    /**
     * Builds TermsActivity through setup and replays onPageFinished with the URL the WebView last
     * loaded, so callers get a screen whose accept button is already visible.
     */
    private TermsActivity loadedTerms() {
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        WebView webView = terms.findViewById(R.id.webView_terms);
        ShadowWebView shadowWebView = shadowOf(webView);
        shadowWebView.getWebViewClient().onPageFinished(webView, shadowWebView.getLastLoadedUrl());
        return terms;
    }

    @Test
    public void launcherShowsTermsAndAcceptOnceLoaded() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package manager's launch intent names the launcher activity from the manifest, so
        // this proves TermsActivity is the first screen the app opens.
        assertEquals(TermsActivity.class.getName(), launch.getComponent().getClassName());
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        WebView webView = terms.findViewById(R.id.webView_terms);
        assertEquals("file:///android_asset/TermsAndConditions.html", shadowOf(webView).getLastLoadedUrl());
        View accept = terms.findViewById(R.id.driveSaveButton_accept);
        assertEquals(View.INVISIBLE, accept.getVisibility());
        // The button stays hidden until the page-finished callback runs, which stops the user
        // accepting terms that were never shown.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, accept.getVisibility());
        assertTrue(accept.isEnabled());
    }

    @Test
    public void acceptIsStoredAndOpensRegisterOrHome() throws Exception {
        TermsActivity terms = loadedTerms();
        terms.findViewById(R.id.driveSaveButton_accept).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());
        // Mode 0 is MODE_PRIVATE. This is a plain substring test on the stored JSON, so it only
        // passes if the serializer writes no space after the colon.
        assertTrue(app.getSharedPreferences("telematics_data", 0).getString("user", "").contains("\"termsAccepted\":true"));

        // A fresh TermsActivity is built because the first one is finishing; with a registered
        // user the same accept now goes to HomeActivity instead.
        register("ann@example.com");
        terms = loadedTerms();
        terms.findViewById(R.id.driveSaveButton_accept).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
    }

    private RegisterActivity fill(String name, String email, String phone) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.editText_name)).setText(name);
        ((EditText) register.findViewById(R.id.editText_email)).setText(email);
        ((EditText) register.findViewById(R.id.editText_phone)).setText(phone);
        register.findViewById(R.id.driveSaveButton_register).performClick();
        return register;
    }

    @Test
    public void fieldErrorsStopRegistration() throws Exception {
        // Each value fails its own check: a blank name, an email with nothing after the at sign,
        // and a phone number made of letters. All three errors are set at once, not just the
        // first.
        RegisterActivity register = fill(" ", "ann@", "call me");
        assertEquals(app.getString(R.string.nameRequired), ((EditText) register.findViewById(R.id.editText_name)).getError().toString());
        assertEquals(app.getString(R.string.emailInvalid), ((EditText) register.findViewById(R.id.editText_email)).getError().toString());
        assertEquals(app.getString(R.string.phoneInvalid), ((EditText) register.findViewById(R.id.editText_phone)).getError().toString());
        // The test waits on the SDK even though nothing should have been sent, so a registration
        // sent by mistake would have had time to finish; afterwards there is no authenticated user
        // and no stored error code.
        waitForSdk();
        assertFalse(core.getCoreManager().isAuthenticated());
        assertNull(core.getCoreManager().getAndClearUserErrorCode());
    }

    @Test
    public void registrationSavesDetailsAndOpensHome() throws Exception {
        RegisterActivity register = fill("Ann Driver", "ann@example.com", "+44 7700 900123");
        waitForSdk();
        assertEquals(HomeActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        UserDetails saved = new UserDetails(app);
        assertEquals("Ann Driver", saved.getName());
        assertEquals("ann@example.com", saved.getEmail());
        // The phone number is saved exactly as typed, with its plus sign and spaces.
        assertEquals("+44 7700 900123", saved.getPhone());
    }

    @Test
    public void usedEmailAndNoServerShowTheirDialogs() throws Exception {
        // Registering the email first makes the second registration of the same address a
        // duplicate.
        register("ann@example.com");
        // as on a second phone: the email is registered, this app is not
        DataAgent.getInstance().getUserProfile().setAuthenticated(false);
        RegisterActivity register = fill("Ann", "ann@example.com", "");
        waitForSdk();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.activation_failed_duplicate_email), shadowOf(dialog).getMessage().toString());
        // A refused registration starts no activity, so the user stays on the register form.
        assertNull(shadowOf(register).getNextStartedActivity());

        // With the server stopped the request cannot connect, and the app shows the no-connection
        // message rather than the duplicate one.
        server.stop();
        fill("Bob", "bob@example.com", "");
        waitForSdk();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.activation_failed_no_connection), shadowOf(dialog).getMessage().toString());
    }
}
