/*
 * Builds the app settings screen from the preferences XML and wires up each entry: the version
 * title, English-comment summaries named in a suitable language, a privacy page in a WebView
 * dialog, store, share and contact intents, and gating for offline mode and content categories.
 * Enabling the violent or sexy category asks for an adult confirmation, and turning a category off
 * is allowed only when AppSettings reports that another category is still enabled. While the
 * screen is resumed it listens for shared preference changes. Turning on "onlynew" or turning off
 * a category marks settingsChanged, and onPause then rebuilds the ranked list and refreshes
 * trending on a low-priority thread.
 */
package com.ralledor.ohmygif.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralledor.ohmygif.App;
import com.zalvarex.common.locale.LocaleUtils;
import com.zalvarex.common.text.StringUtils;
import com.zalvarex.ohmygif.AppHelper;
import com.zalvarex.ohmygif.RankedGifList;
import com.zalvarex.ohmygif.TrendingList;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.storage.AppSettings;
import com.zalvarex.ohmygiffree.R;

import java.util.Locale;

public class PreferencesUI extends BasePreferenceUI implements OnSharedPreferenceChangeListener {

    /**
     * Sole recipient of the email built from the contact dialog.
     */
    private final String supportEmail = "support@site.example";
    private final String emailSubject = "Contact (Oh My Gif)";
    protected final String prefsName = "ZalvarexPrefs";

    /**
     * Set by onSharedPreferenceChanged and consumed in onPause, which clears it before starting
     * the reload.
     */
    private boolean settingsChanged;

    protected void onCreate(Bundle savedInstanceState_) {
        super.onCreate(savedInstanceState_);
        settingsChanged = false;
        addPreferencesFromResource(R.xml.preferences);
        PackageInfo info = null;
        try {
            // If the package lookup fails, the exception is swallowed and the version entry keeps
            // its XML title.
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (info != null) {
                String version = info.versionName;
                findPreference("version_info").setTitle(getString(R.string.app_name) + " v" + version);
            }
        } catch (PackageManager.NameNotFoundException nnfex_) {}
        CheckBoxPreference engCheckbox = (CheckBoxPreference) findPreference("allow_english_comments");
        if (engCheckbox != null) {
            // On English-language devices the checkbox is removed entirely.
            if (Locale.getDefault().getISO3Language().equalsIgnoreCase("eng")) {
                getPreferenceScreen().removePreference(engCheckbox);
            } else {
                Locale secondaryLanguage = Locale.getDefault();
                Locale englishLocale = LocaleUtils.findLocale("eng");
                // translateLocale is the English locale when LocaleUtils finds one; otherwise it
                // is the device locale.
                Locale translateLocale = englishLocale != null ? englishLocale : secondaryLanguage;

                // secondaryLanguage is the locale in which language names are written: on Spanish
                // devices it stays the device locale, otherwise it becomes translateLocale. For
                // example, on a German device with an English locale found, both names come out in
                // English as "German" and "English".
                if (!Locale.getDefault().getISO3Language().equalsIgnoreCase("spa")) {
                    if (translateLocale != null) {
                        secondaryLanguage = translateLocale;
                    }
                }
                engCheckbox.setSummaryOn(
                        getString(
                                R.string.pref_comment_hide_english_summary_on,
                                StringUtils.capitalize(Locale.getDefault().getDisplayLanguage(secondaryLanguage))
                        ) + ' ' +
                        StringUtils.capitalize(translateLocale.getDisplayLanguage(secondaryLanguage))
                );
                engCheckbox.setSummaryOff(
                        getString(
                                R.string.pref_comment_hide_english_summary_off,
                                StringUtils.capitalize(Locale.getDefault().getDisplayLanguage(secondaryLanguage))
                        )
                );
            }
        }

        Preference legal = findPreference("legal");
        legal.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference_) {
                WebView wv = new WebView(PreferencesUI.this);
                wv.loadUrl("http://www.site.example/privacy.html");
                wv.getSettings().setJavaScriptEnabled(true);
                wv.getSettings().setSupportZoom(true);
                wv.getSettings().setBuiltInZoomControls(true);
                wv.setWebViewClient(new WebViewClient() {
                    // Links clicked inside the policy page load in the same WebView instead of
                    // leaving the dialog; load errors are ignored.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                    @Override
                    public void onReceivedError (WebView view_, int errorCode_, String description_, String failingUrl_) {

                    }
                });
                new AlertDialog.Builder(PreferencesUI.this).setTitle(R.string.privacy_policy).setView(wv).setPositiveButton(R.string.ok, null).show();
                return true;
            }
        });
        Preference ratecomment = findPreference("rate_comment");
        ratecomment.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference_) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the store listing for this package through the market URI scheme.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                return true;
            }
        });

        Preference shareApp = findPreference("share_app");
        shareApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference_) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The same variable first carries the subject from resources and then the share
                // text from AppHelper.
                String shareBody = getString(R.string.share_app_subject);
                intent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
                shareBody=  AppHelper.getShareAppText();
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(intent);
                return true;
            }
        });

        Preference send_mail = findPreference("contact_zalvarex");
        send_mail.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference_) {
                new AlertDialog.Builder(PreferencesUI.this).setTitle(R.string.contact_dialog_title).setMessage(R.string.contact_dialog_message).setPositiveButton(R.string.continue_, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog_, int which_) {
                        Intent mail = new Intent(Intent.ACTION_SEND);
                        mail.setType("plain/text");
                        // Built only after the user confirms the contact dialog; the chooser lets
                        // the user pick which app sends the message.
                        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});

                        mail.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                        mail.putExtra(Intent.EXTRA_TEXT, "");
                        // Launch the Mail app to let user pick mail app
                        startActivity(Intent.createChooser(mail, "Send mail..."));
                    }
                }).setNegativeButton(R.string.cancel, null).show();
                return true;
            }
        });

        CheckBoxPreference offlinetoggle = (CheckBoxPreference) findPreference("offlinetoggle");
        offlinetoggle.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference_, Object newValue_) {
                boolean retValue = true;
                // Turning offline mode on is refused, and a premium dialog is shown, unless
                // AppHelper.isTrialExpired returns true; turning it off is always accepted.
                if (newValue_.toString().equals("true") && !AppHelper.isTrialExpired()) {
                    AppHelper.createPremiumDialog(PreferencesUI.this).show();
                    retValue = false;
                }
                return retValue;
            }
        });

        Preference.OnPreferenceChangeListener ageCheckListener = new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference_, final Object newValue_) {
                boolean retValue;
                if (newValue_.toString().equals("true")) {
                    retValue = true;
                    // Enabling categ_violent or categ_sexy while the stored age is not 1 is
                    // refused here and applied only from the dialog's positive button.
                    if ((preference_.getKey().equals("categ_violent") || (preference_.getKey().equals("categ_sexy") ))
                            && (AppSettings.getInstance().getUserAge() != 1)) {
                        // The change is applied from the dialog once the user confirms being an adult
                        retValue = false;
                        new AlertDialog.Builder(PreferencesUI.this)
                                .setTitle(R.string.disclaimer_over18_tittle)
                                .setMessage(R.string.disclaimer_over18_message)
                                .setNegativeButton(R.string.disclaimer_over18_negative_button, null)
                                .setPositiveButton(R.string.disclaimer_over18_positive_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface_, int which_) {
                                        // On confirmation the age is stored as 1 and the box is
                                        // checked directly, provided hasOtherCategoryEnabled
                                        // returns true for this key with the value true.
                                        if (AppSettings.getInstance().hasOtherCategoryEnabled(preference_.getKey(), newValue_.toString().equals("true"))) {
                                            AppSettings.getInstance().setUserAge(1);
                                            ((CheckBoxPreference) preference_).setChecked(true);
                                        }
                                    }
                                }).show();
                    }
                } else {
                    // Turning a category off is accepted only if hasOtherCategoryEnabled returns
                    // true for this key with false.
                    retValue = AppSettings.getInstance().hasOtherCategoryEnabled(preference_.getKey(), newValue_.toString().equals("true"));
                }
                return retValue;
            }
        };

        // The same listener is attached to the five category keys below.
        findPreference("categ_all").setOnPreferenceChangeListener(ageCheckListener);
        findPreference("categ_sexy").setOnPreferenceChangeListener(ageCheckListener);
        findPreference("categ_kids").setOnPreferenceChangeListener(ageCheckListener);
        findPreference("categ_sports").setOnPreferenceChangeListener(ageCheckListener);
        findPreference("categ_animals").setOnPreferenceChangeListener(ageCheckListener);

        Preference offlineConfigPreference = findPreference("offlineconfig");
        offlineConfigPreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the manager only when isTrialExpired is true; returning false leaves the
                // preference's own click handling in place.
                if (AppHelper.isTrialExpired()) {
                    startActivity(new Intent(PreferencesUI.this, OfflineManagerUI.class));
                }
                return false;
            }
        });

    }

    public void onSharedPreferenceChanged(SharedPreferences sp_, String key_) {
        // Only turning "onlynew" on, or a category off, marks settings as changed; the opposite
        // changes leave the flag as it is.
        if (key_.equals("onlynew")) {
            boolean hideVoted = sp_.getBoolean(key_, false);
            if (hideVoted) {
                settingsChanged = true;
            }
        } else if (key_.equals("categ_all") || key_.equals("categ_violent") || key_.equals("categ_sexy")
                || key_.equals("categ_kids") || key_.equals("categ_sports") || key_.equals("categ_animals")) {
            boolean enabled = sp_.getBoolean(key_, false);
            if (!enabled) {
                settingsChanged = true;
            }
        } else if(key_.equals("offlinetoggle")) {
            // Keeps the offline manager entry enabled exactly when offline mode is on.
            updateOfflineConfigPref();
        }
    }

	@Override
    protected void onStart() {
        super.onStart();
	}
		
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so changes are tracked only in the
        // foreground; refreshPreferences then syncs the entries that depend on login and offline
        // state.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        refreshPreferences();
    }
	@Override
	protected void onPause() {
		super.onPause();
		if (settingsChanged) {
			settingsChanged = false;
			// The reload runs on a separate thread at background priority so leaving the screen
			// isn't delayed; the flag was cleared first, so it runs once per batch of changes.
			Thread t = new Thread() {
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    RankedGifList.getInstance().resetInstance();
                    TrendingList.getInstance().refresh();
				}
			};
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

    protected void onDestroy() {
        super.onDestroy();
    }

    private void refreshPreferences() {
        updateOnlyNewPref();
        unusedHook();
        updateOfflineConfigPref();
    }

    private void unusedHook() {

    }

    private void updateOnlyNewPref() {
        Preference onlyNewPref = findPreference("onlynew");
        // Hiding visited images is available only to a logged-in user; otherwise the entry is
        // disabled and both summaries say login is needed.
        if (AccountService.AccountServiceProvider.getInstance(App.getAppContext())
                .getSession().isLoggedIn()) {
            onlyNewPref.setEnabled(true);
            ((CheckBoxPreference) onlyNewPref).setSummaryOn(R.string.preferences_hide_visited_summary_on);
            ((CheckBoxPreference) onlyNewPref).setSummaryOff(R.string.preferences_hide_visited_summary_off);
        } else {
            onlyNewPref.setEnabled(false);
            ((CheckBoxPreference) onlyNewPref).setSummaryOn(R.string.login_login_needed_for_that_preferences);
            ((CheckBoxPreference) onlyNewPref).setSummaryOff(R.string.login_login_needed_for_that_preferences);
        }
        onContentChanged();
    }

    private void updateOfflineConfigPref() {
        Preference offlineConfigPreference = findPreference("offlineconfig");
        offlineConfigPreference.setEnabled(AppSettings.getInstance().isOfflineEnabled());
    }
}
