/*
 * Shows the sign-in screen for the current carrier, either as a web login page or as a native form
 * whose header, carrier-switch and footer texts carry clickable links. initViews picks the mode
 * from mWebviewAuthFeature. In web mode it loads the carrier's login URL with app, language and
 * device parameters. In native mode it builds the spanned link texts and routes the dialog buttons
 * to this activity. Opening a link sets authDialogResumed, and each resume clears it by sending
 * the resumed broadcast; onDestroy reads that flag and finishedByUser to decide on a force-closed
 * broadcast and a token fetch.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.widget.AdapterView;
import android.widget.TextView;

import com.minonia.cloudsdk.utils.DeviceDetails;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.WebViewActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.WebViewFragment;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsDataclassesDialog$SettingsContainer;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.web.fragments.WebFragment;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.configs.carrier.CarrierDetails;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Besides the sign-in flow it extends, it listens to the dialog buttons through onClick and
 * receives SSL errors through onSslError.
 */
public class AtpAuthActivity extends AbstractAtpAuthActivity
        implements AdapterView.OnItemSelectedListener,
                SettingsDataclassesDialog$SettingsContainer, WebFragment.Callback {

    /**
     * Supplies the device id sent as a login parameter in web mode.
     */
    @Inject DeviceDetails mDeviceDetails;

    /**
     * Stays null in web mode, so onAuthStateChanged and onLoginComplete do nothing there.
     */
    DialogButtons dialogButtons;

    @Inject
    AuthenticationManager mAuthenticationManager;

    /**
     * Set only in native mode by initViews and null until then; the same holds for the two fields
     * below.
     */
    protected TextView headerText = null;
    protected TextView footerText = null;
    protected TextView carrierText = null;


    /**
     * Read from the isInAppNativeRegistration extra. When true, the footer skips the
     * registered-user text and always goes to the registration link.
     */
    private boolean isInAppRegistration = false;
    /**
     * Read from the initFromWelcomeActivity extra. Only when true does the back key cancel sign-in
     * instead of taking the default path.
     */
    private boolean initFromWelcome = false;
    /**
     * Looked up in initViews in web mode only.
     */
    WebFragment webFragment;

    /**
     * Set by cancelAuth so onDestroy can tell a user cancel from other ways of closing.
     */
    private boolean finishedByUser = false;

    /**
     * True from the moment a link opens another screen until the next resume clears it. If the
     * activity is destroyed while it is true, onDestroy sends the force-closed broadcast.
     */
    boolean authDialogResumed = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Sends the resumed broadcast before anything else, which also resets authDialogResumed to
        // false for a fresh screen.
        sendResumedBroadcast();
        super.onCreate(savedInstanceState);
        // Both extras default to false when absent.
        isInAppRegistration = getIntent().getBooleanExtra("isInAppNativeRegistration", false);
        initFromWelcome = getIntent().getBooleanExtra("initFromWelcomeActivity", false);
    }


    @Override
    protected final int getLayoutId() {
        // Picks the layout for web or native sign-in. initViews follows the same flag, so the
        // views it looks up match the layout chosen here.
        return mWebviewAuthFeature?R.layout.atp_auth_webview:R.layout.atp_auth;
    }


    @Override
    protected final void onPasswordResetSent() {}

    @Override
    protected final void initViews() {
        // Web mode only loads the login page; none of the native text views, buttons or footer are
        // set up.
        if (mWebviewAuthFeature) {
            webFragment = (WebFragment) getFragmentManager().findFragmentById(R.id.web_fragment);

            // The carrier details are read before prepareCarrier runs, and the page is loaded only
            // when they are not null; otherwise the fragment stays empty.
            CarrierDetails carrierDetails = mApiConfigManager.getCarrierDetails(opco);
            mApiConfigManager.prepareCarrier(
                    opco);
            if (carrierDetails != null) {
                // Keeps the language part of the default locale, for example en_US becomes en. A
                // locale string without an underscore is sent unchanged.
                String lang = Locale.getDefault().toString();
                if (lang.indexOf("_") != -1) {
                    lang = lang.substring(0, lang.indexOf("_"));
                }
                // Passes the carrier's login URL and parameters plus app id, language, device id,
                // manufacturer, model, the platform name and the OS release to the fragment.
                webFragment.loadUrlWithParams(carrierDetails.getWebLoginUrl(),
                        carrierDetails.getWebLoginParameters(), mApiConfigManager.getAppId(), lang,
                        mDeviceDetails.getId(), android.os.Build.MANUFACTURER, android.os.Build.MODEL,
                        "Android", android.os.Build.VERSION.RELEASE);
            }
        } else {
            // Native mode: the base class sets up its views first, then this activity adds the
            // buttons and link texts.
            super.initViews();

            // Both buttons report to onClick here; the null check covers a layout without the
            // button bar.
            dialogButtons = (DialogButtons) findViewById(R.id.dialog_buttons);
            if (dialogButtons != null) {
                dialogButtons.setOnPositiveClickListener(this);
                dialogButtons.setOnNegativeClickListener(this);
            }

            headerText = (TextView)findViewById(R.id.atp_header_text);
            // Links are enabled on the header view before its text is set below.
            SpanTokensHelper.enableLinks(headerText);
            footerText = (TextView)findViewById(R.id.atp_footer_text);
            carrierText = (TextView)findViewById(R.id.atp_carrier_text);


            // The carrier-switch line is made visible only when more than one carrier is
            // configured. With a null list, or one or no carriers, it keeps its layout visibility.
            List<CarrierDetails> list = mApiConfigManager.getCarrierList();
            if (list != null && list.size() > 1) {
                carrierText.setVisibility(TextView.VISIBLE);
                SpanTokensHelper.enableLinks(carrierText);
                // A null carrier leaves the switch line visible but with its layout text.
                final CarrierDetails carrierDetails = mApiConfigManager.getCarrierDetails(opco);
                if (carrierDetails != null) {
                    String pattern = getString(R.string.switch_carrier_link, carrierDetails.getDisplayName());

                    CharSequence boldCarrierName;
                    // The tablet style adds bold to the color and underline; the phone style has
                    // no bold. Clicking the link cancels sign-in and closes this screen.
                    if (showTabletUI()) {
                        boldCarrierName = SpanTokensHelper.applySpans(
                                pattern,
                                "##",
                                new ForegroundColorSpan(0xFF4444FF),
                                new UnderlineSpan(),
                                new StyleSpan(android.graphics.Typeface.BOLD),
                                new ClickableSpan() {
                                    public void onClick(View textView) {
                                        cancelAuth();
                                    }
                                });
                    } else {
                        boldCarrierName = SpanTokensHelper.applySpans(
                                pattern,
                                "##",
                                new ForegroundColorSpan(0xFF4444FF),
                                new UnderlineSpan(),
                                new ClickableSpan() {
                                    public void onClick(View textView) {
                                        cancelAuth();
                                    }
                                });
                    }
                    if (carrierText != null) {
                        carrierText.setText(boldCarrierName);
                    }
                }
            }

            String headerPattern;
            // The header always uses atp_header_help. It becomes a clickable link only when the
            // carrier has a non-empty help page URL.
            CarrierDetails carrierDetails = mApiConfigManager.getCarrierDetails(opco);
            headerPattern = getString(R.string.atp_header_help);
            CharSequence headerString;
            if (carrierDetails != null) {
                final String helpPageUrl = carrierDetails.getHelpPageUrl();

                if (!TextUtils.isEmpty(helpPageUrl)) {
                    if (showTabletUI()) {
                        headerString = SpanTokensHelper.applySpans(
                                headerPattern,
                                "##",
                                new ForegroundColorSpan(getResources().getColor(R.color.link_color)), new UnderlineSpan(),
                                new StyleSpan(android.graphics.Typeface.BOLD),
                                new ClickableSpan() {
                                    // Opens the help page in another app, kept out of recents, and
                                    // marks the screen as left so onDestroy can report a forced
                                    // close.
                                    public void  onClick(View textView) {
                                        try {
                                            Intent browser =
                                                    new Intent(Intent.ACTION_VIEW, Uri.parse(helpPageUrl));
                                            browser.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            // Set before startActivity so the flag is already true
                                            // if this activity is destroyed while the browser is
                                            // in front.
                                            authDialogResumed = true;
                                            startActivity(browser);
                                        } catch (Exception e) {
                                            // the help page could not be opened
                                        }
                                    }
                                });

                    } else {
                        headerString = SpanTokensHelper.applySpans(
                                headerPattern,
                                "##",
                                new ForegroundColorSpan(getResources().getColor(R.color.link_color)), new UnderlineSpan(),
                                new ClickableSpan() {
                                    public void onClick(View textView) {
                                        try {
                                            Intent browser =
                                                    new Intent(Intent.ACTION_VIEW, Uri.parse(helpPageUrl));
                                            browser.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            authDialogResumed = true;
                                            startActivity(browser);
                                        } catch (Exception e) {
                                            // the help page could not be opened
                                        }
                                    }
                                });
                    }
                } else {
                    // Without a help URL, or without a carrier in the branch below, the pattern is
                    // passed on with no spans, so nothing in the header is clickable.
                    headerString = SpanTokensHelper.applySpans(headerPattern, "##");
                }
            } else {
                headerString = SpanTokensHelper.applySpans(headerPattern, "##");
            }

            if (headerText != null) {
                headerText.setText(headerString);
            }
            // The footer is built after the header; onItemSelected later rebuilds it through the
            // same method.
            updateFooterText();

            // Sets the positive button from whether credentials are already entered, so it starts
            // in the right state.
            onAuthStateChanged(isCredentialsEntered());
        }
    }

    /**
     * Fills the footer from the current carrier and hides it when there is none. It may first show
     * the registered-user text. That text is replaced by a registration link when it is empty,
     * when isInAppRegistration suppresses it, or when show_registration_in_webview is set. The
     * link opens either WebViewActivity inside the app or an outside browser, depending on that
     * flag.
     */
    private void updateFooterText() {
        CharSequence span;
        CarrierDetails carrierDetails = mApiConfigManager.getCarrierDetails(opco);
        if (carrierDetails == null) {
            if (footerText != null) {
                footerText.setVisibility(TextView.GONE);
            }
        } else {
            final boolean showRegistrationInInternalWebView
                    = getResources().getBoolean(R.bool.show_registration_in_webview);
            boolean showRegisteredUserLink = false;
            // Skipped for in-app registration, which leaves showRegisteredUserLink false and
            // forces the registration branch.
            if (!isInAppRegistration) {
                String carrierName = carrierDetails.getCarrierName();
                CharSequence pattern = getString(R.string.registered_user_text, carrierName);
                // An empty registered_user_text string for this carrier turns the text off.
                showRegisteredUserLink = !TextUtils.isEmpty(pattern);
                if (showRegisteredUserLink) {
                    if (footerText != null) {
                        footerText.setText(pattern);

                        // Linkify runs only when the carrier enables it, turning any web, email,
                        // phone or map addresses in the text into links.
                        if (carrierDetails.isLinkifyEnabled()) {
                            Linkify.addLinks(footerText, Linkify.ALL);
                        }
                    }
                }
            }
            // With both a registered-user text and the webview flag set, the registration link
            // below overwrites that text, because the same footer view is reused.
            if (!showRegisteredUserLink || showRegistrationInInternalWebView) {
                final String registrationUrl = carrierDetails.getRegistrationUrl();
                // The redirect target is this app's package name followed by :// and the
                // fragment's redirect path. It fills both the redirect and the cancel
                // placeholders.
                String redirectUrl = mPackageNameHelper.getPackageName()+"://"+WebViewFragment.REDIRECT_PATH;

                String url = registrationUrl.replace("${redirect_url}", redirectUrl)
                        .replace("${cancel_url}", redirectUrl);
                // The ${language} placeholder gets the default locale's language code only, for
                // example en.
                String lang = Locale.getDefault().getLanguage();
                final String registrationURL = url
                        .replace(
                                "${language}", lang == null ? "" : lang);

                // An empty URL after substitution hides the footer instead of showing a link to
                // nothing.
                if (TextUtils.isEmpty(registrationURL)) {
                    if (footerText != null) {
                        footerText.setVisibility(TextView.GONE);
                    }
                } else {
                    // Links are enabled on the footer before the spanned text is set on it.
                    SpanTokensHelper.enableLinks(footerText);
                    String weblink = getString(R.string.register_link);

                    if (!TextUtils.isEmpty(registrationURL)) {
                        CharSequence registerPattern;
                        // The tablet style uses the link_color resource plus bold. The phone
                        // branch below uses a fixed color constant and no bold.
                        if (showTabletUI()) {
                            registerPattern = SpanTokensHelper
                                    .applySpans(
                                         weblink,
                                            "##",
                                            new ForegroundColorSpan(getResources()
                                                    .getColor(R.color.link_color)),
                                            new UnderlineSpan(),
                                            new StyleSpan(android.graphics.Typeface.BOLD),
                                            new ClickableSpan() {
                                                public void onClick(View textView) {
                                                    try {
                                                        Intent intent;
                                                        // The flag is a final local, so the click, which
                                                        // runs later, uses the value read when the footer
                                                        // was built.
                                                        if (showRegistrationInInternalWebView) {
                                                            intent = new Intent(
                                                                    AtpAuthActivity.this,
                                                                    WebViewActivity.class);
                                                            intent.putExtra(
                                                                    WebViewFragment.EXTRA_TITLE,
                                                                    getString(R.string.registration_title));
                                                            intent.putExtra(WebViewFragment.EXTRA_URL,
                                                                    registrationURL);
                                                        } else {
                                                            // An outside browser is kept out of recents, like
                                                            // the help link. The in-app WebViewActivity instead
                                                            // gets the title and the URL as extras.
                                                            intent = new Intent(
                                                                    Intent.ACTION_VIEW,
                                                                    Uri.parse(registrationURL));
                                                            intent.setFlags(
                                                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                                        }
                                                        // Marked before starting so onDestroy can report a
                                                        // forced close if this screen is destroyed while the
                                                        // page is open.
                                                        authDialogResumed = true;
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                        // the registration page could not be opened
                                                    }
                                                }
                                            });

                        } else {
                            registerPattern = SpanTokensHelper.applySpans(
                                          weblink,
                                            "##",
                                            new ForegroundColorSpan(0xFF4444FF),
                                            new UnderlineSpan(),
                                            new ClickableSpan() {
                                                public void onClick(View textView) {
                                                    try {
                                                        Intent intent;
                                                        if (showRegistrationInInternalWebView) {
                                                            intent = new Intent(
                                                                    AtpAuthActivity.this,
                                                                    WebViewActivity.class);
                                                            intent.putExtra(
                                                                    WebViewFragment.EXTRA_TITLE,
                                                                    getString(R.string.registration_title));
                                                            intent.putExtra(WebViewFragment.EXTRA_URL,
                                                                    registrationURL);
                                                        } else {
                                                            intent = new Intent(
                                                                    Intent.ACTION_VIEW,
                                                                    Uri.parse(registrationURL));
                                                            intent.setFlags(
                                                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                                        }
                                                        authDialogResumed = true;
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                        // the registration page could not be opened
                                                    }
                                                }
                                            });
                        }
                        span = registerPattern;
                    } else {
                        span = SpanTokensHelper.applySpans(weblink, "##");
                    }
                    // When the layout has no footer view the built span is dropped.
                    if (footerText != null) {
                        footerText.setText(span);
                    }
                }
            }
        }
    }

    /**
     * Also called at the end of initViews. It toggles only the positive button and does nothing in
     * web mode, where dialogButtons is null.
     */
    @Override
    protected final void onAuthStateChanged(boolean enable) {
        if (dialogButtons != null) {
            dialogButtons.setPositiveEnabled(enable);
        }
    }

    /**
     * Used by the carrier-switch link and by the back key when opened from the welcome screen.
     */
    protected final void cancelAuth() {
        finish();
        // Setting this after finish() still reaches onDestroy in time, because finish only
        // schedules destruction on this same thread.
        finishedByUser = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when handleBackKey acts. Otherwise, and for every other key, the
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handled = handleBackKey();
            if (!handled) {
                return super.onKeyDown(keyCode, event);
            }
            else {
                return true;
            }
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Cancels sign-in only when opened from the welcome screen and reports whether it did. The
     * dialog back callback calls it too but ignores the result.
     */
    private boolean handleBackKey() {
        boolean handled = false;
        if (initFromWelcome) {
            cancelAuth();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nothing is fetched or broadcast when getExited() is true.
        if (!getExited()) {
            // A user cancel triggers a token fetch on the way out (one that shows no sign-in screen
            // again), so the listeners hear the outcome; a failure there is dropped because the
            // screen is closing.
            if (finishedByUser) {
                try {
                    mAuthenticationManager.getAuthToken(false, true, false);
                } catch (AuthModelException e) {
                    // ignored while closing
                }
            }
            // Report that the activity was closed after it was left through a link
            if (authDialogResumed) {
                // Uses the same action as the resumed broadcast but sets activity_force_closed
                // instead of app_in_registration_process, so receivers can tell the two apart.
                Intent broadcast = new Intent("com.bridato.syncdrive.android.ui.atp.AUTH_DIALOG_RESUMED");
                broadcast.putExtra("activity_force_closed", true);
                sendBroadcast(broadcast);
            }
        }
    }

    /**
     * Every outcome closes the screen; only a successful sign-in without the back key also cancels
     * the auth thread first.
     */
    @Override
    protected final void onAuthFinished(boolean authenticated, boolean backKeyPressed) {
        if (!authenticated || backKeyPressed) {
            finish();
        } else {
            cancelAuthThread();
            finish();
        }
    }

    /**
     * Any view other than the positive or sign-in button, such as the negative button, closes
     * activities through the finishAllActivities override below.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.positive_button || view.getId() == R.id.sign_in_button) {
            startAuth();
        } else {
            finishAllActivities();
        }
    }


    /**
     * Posts to the UI thread before the keyboard is hidden through the button bar's window token.
     * In web mode there is no button bar, so nothing is hidden.
     */
    @Override
    protected final void onLoginComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(dialogButtons != null) {
                    imm.hideSoftInputFromWindow(dialogButtons.getApplicationWindowToken(), 0);
                }
            }
        });
    }


    /**
     * Any selection rebuilds the footer from the carrier details for opco at that moment.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent,
                               View view, int position, long id) {
        updateFooterText();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * On phones the screen is set back to portrait after each configuration change; tablets are
     * left free to rotate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!showTabletUI()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Stops the auth thread first, then closes screens as the finishAllActivities override
     * decides.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        cancelAuthThread();
        finishAllActivities();
    }

    /**
     * Each return to this screen clears authDialogResumed, so a force-closed report only follows a
     * link the user never came back from.
     */
    @Override
    public void onResume() {
        super.onResume();
        sendResumedBroadcast();
    }

    /**
     * Resets authDialogResumed, then sends the resumed action with app_in_registration_process set
     * to true.
     */
    private void sendResumedBroadcast() {
        authDialogResumed = false;
        Intent broadcast = new Intent("com.bridato.syncdrive.android.ui.atp.AUTH_DIALOG_RESUMED");
        broadcast.putExtra("app_in_registration_process", true);
        sendBroadcast(broadcast);
    }

    @Override
    public void onDataClassSettingUpdated(DataClass[] dataClasses) {}

    /**
     * Reports a single-pane layout unconditionally.
     */
    @Override
    public boolean isTwoPane() {
        return false;
    }

    /**
     * Dismissing the dialog closes this activity.
     */
    @Override
    public void onDialogDismissed() {
        finish();
    }

    /**
     * Back in the dialog follows the same welcome-screen rule as the hardware back key.
     */
    @Override
    public void onDialogBackKeyPressed() {
        handleBackKey();
    }

    /**
     * Hides the optional section whenever shouldHideOptionalSection is true; otherwise its
     * visibility is left as it is.
     */
    @Override
    public void onDialogShown() {
        if (mApiConfigManager.shouldHideOptionalSection()) {
            findViewById(R.id.optional_section).setVisibility(View.GONE);
        }
    }

    /**
     * When finish_auth_activity_only is set, only this activity closes instead of running the base
     * class behavior.
     */
    @Override
    public void finishAllActivities() {
        if (!getResources().getBoolean(R.bool.finish_auth_activity_only)) {
            super.finishAllActivities();
        } else {
            finish();
        }
    }


    /**
     * Every SSL error cancels the handler, so the page with the certificate problem is not loaded,
     * and false is returned to the caller.
     */
    @Override
    public final boolean onSslError(SslErrorHandler handler, SslError error) {
        if (handler != null) {
            handler.cancel();
        }
        return false;
    }
}
