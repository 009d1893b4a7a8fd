/*
 * Serves as the age-entry screen and also as the startup gate that decides where the app goes
 * next. When views are ready, a device with a stored login hash is sent straight to the main app
 * when offline. Online, the hash is validated and the user goes to the main app if the stored
 * edition matches this build, or the news check runs instead; server settings are fetched
 * alongside. Without a hash, the user types a birth date, which three text watchers check before
 * enabling the continue button, and the news check is started by the ClosableContext callback. The
 * news check can show a page in a Custom Tab and later reopen this activity with the news
 * suppressed.
 */
package com.galvato.poeziebieb.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.widget.Button;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.poeziebieb.helpers.ClosableContext;
import com.galvato.poeziebieb.helpers.ClosedHelper;
import com.galvato.poeziebieb.helpers.JSONCallback;
import com.galvato.poeziebieb.helpers.customtabs.CustomTabActivityHelper;
import com.galvato.poeziebieb.helpers.customtabs.WebViewFallback;
import com.galvato.poeziebieb.objects.RegistrationRequest;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.poeziebieb.preferences.SettingsPreferences_;
import com.galvato.vakantiebieb.R;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.net.ssl.SSLContext;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_age)
public class AgeActivity extends AppCompatActivity implements ClosableContext,
        CustomTabActivityHelper.ConnectionCallback {

    /**
     * Holds the shared registration singleton; onSaveInstanceState writes it out and onCreate
     * refills it after the activity is recreated.
     */
    private RegistrationRequest request = RegistrationRequest.getInstance();

    @App
    PoezieBiebApplication app;

    @ViewById
    TextInputEditText ageDay;

    @ViewById
    TextInputEditText ageMonth;

    @ViewById
    TextInputEditText ageYear;

    @ViewById
    Button continueButton;

    @ViewById
    Toolbar toolbar;

    @ViewById
    LinearLayout pageContainer;

    /**
     * Optional target screen for continueToMainApp; null or an unknown value sends the user to the
     * bookshelf.
     */
    @Extra
    String continueTo;

    /**
     * Stays null until isValidDate parses a date, which sets it as a side effect; continueButton
     * reads it afterwards.
     */
    private Boolean sixteenOrOlder = null;

    /**
     * One flag per date field, each set by that field's watcher; validateDate enables the continue
     * button only when all three are true and the full date parses.
     */
    private boolean ageDayValid = false;
    private boolean ageMonthValid = false;
    private boolean ageYearValid = false;

    private boolean restored = false;

    private boolean hideNews = false;
    /**
     * Created with the activity, so its posts run on the main thread; the news reopen timer is
     * posted here and onResume clears it.
     */
    private Handler handler = new Handler();

    @AfterViews
    void continueOn() {
        // Below API 23 the Play Services security provider is installed and a TLSv1.2 context is
        // initialised; any failure is only printed and startup goes on.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                ProviderInstaller.installIfNeeded(getApplicationContext());
                SSLContext s = SSLContext.getInstance("TLSv1.2");
                s.init(null, null, null);
                s.createSSLEngine();
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
        }

        // A close date below 1 counts as unset and gets a fixed default, so the value is always
        // positive before getSettings may replace it.
        if (settingsPref.closedate().get() < 1) {
            // Fall back to a default close date
            settingsPref.closedate().put(1588284000L);
        }

        // A stored login hash means the user signed in before, so the age form is skipped whenever
        // the login checks out.
        if (authPref.hash().exists()) {
            // Offline, the hash is trusted without a server check and the user goes straight to
            // the main app.
            if (!isNetworkAvailable()) {
                continueToMainApp();
                return;
            }
            // Validation failure, including a malformed reply that throws inside onResultRecieved,
            // falls back to checkNews instead of opening the main app.
            app.API.validateLogin(new JSONCallback() {
                public void onException(Exception e) {
                    checkNews();
                }

                public void onResultRecieved(JSONObject jsonDoc) {
                    try {
                        String email = jsonDoc.getJSONObject("response").getString("email");
                        authPref.loginEmail().put(email);

                        // The stored edition must equal this build's edition string; a login from
                        // another edition stays on this screen and runs the news check.
                        if (getString(R.string.edition).equals(authPref.edition().get())) {
                            continueToMainApp();
                        } else {
                            checkNews();
                        }

                    } catch (Exception e) {
                        onException(e);
                    }

                }
            }, authPref.hash().get());

            // Settings are requested right after the validation call is started, without waiting
            // for its result.
            getSettings();

        } else {
            getSettings();

        }
    }

    /**
     * Returns false when there is no active network or it is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Removes downloaded files whose last-modified time is before a fixed cutoff, together with
     * their database rows; each file name is parsed as the numeric id passed to the database.
     */
    protected void deleteOldBooks() {
        Calendar c = Calendar.getInstance();
        c.set(2020, 2, 1, 0, 0, 0);

        // EPUB files belong to books and go through deleteBook; the PDF folder below holds
        // magazines and goes through deleteMagazine.
        String dirPath = getFilesDir().getAbsolutePath() + File.separator + "EPUB";
        File projDir = new File(dirPath);
        if (projDir.exists()) {

            File[] files = projDir.listFiles();
            for (File file : files) {
                Date fdate = new Date(file.lastModified());
                if (fdate.before(c.getTime())) {
                    file.delete();
                    app.db.deleteBook(Integer.parseInt(file.getName()));
                }
            }
        }

        String dirPathPdf = getFilesDir().getAbsolutePath() + File.separator + "PDF";
        File projDirPdf = new File(dirPathPdf);
        if (projDirPdf.exists()) {

            File[] files = projDirPdf.listFiles();
            for (File file : files) {
                Date fdate = new Date(file.lastModified());
                if (fdate.before(c.getTime())) {
                    file.delete();
                    app.db.deleteMagazine(Integer.parseInt(file.getName()));
                }
            }
        }
    }

    @AfterViews
    void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
    }

    @AfterViews
    void setupFields() {
        TextWatcher ageDayWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // An empty field counts as day 0, which falls outside 1 to 31 and marks the day
                // invalid.
                int day = 0;
                if (ageDay.getText().toString().length() > 0) {
                    day = Integer.parseInt(ageDay.getText().toString());
                }

                if (day > 0 && day <= 31) {
                    ageDayValid = true;
                } else {
                    ageDayValid = false;
                }

                validateDate();

                // Focus moves to the month field only when the day is valid and two characters
                // long, so typing "1" then "2" gives "12" and jumps ahead, while a single "3"
                // waits for another digit.
                if (ageDayValid && ageDay.getText().toString().length() == 2) {
                    ageMonth.requestFocus();
                }
            }
        };

        TextWatcher ageMonthWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                int month = 0;
                if (ageMonth.getText().toString().length() > 0) {
                    month = Integer.parseInt(ageMonth.getText().toString());
                }

                if (month > 0 && month <= 12) {
                    ageMonthValid = true;
                } else {
                    ageMonthValid = false;
                }

                validateDate();

                // Same auto-advance as the day field, here moving from month to year once "07" or
                // "12" is entered.
                if (ageMonthValid && ageMonth.getText().toString().length() == 2) {
                    ageYear.requestFocus();
                }
            }
        };

        TextWatcher ageYearWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                int year = 0;
                if (ageYear.getText().toString().length() > 0) {
                    year = Integer.parseInt(ageYear.getText().toString());
                }

                // Only years 1901 through 2020 pass this range check; the full calendar check
                // still happens in validateDate.
                if (year > 1900 && year <= 2020) {
                    ageYearValid = true;
                } else {
                    ageYearValid = false;
                }

                validateDate();
            }
        };

        // An insertion made of exactly one space is replaced by nothing; any other text, including
        // pasted text that contains spaces, passes through.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.toString().equalsIgnoreCase(" ")) {
                    // block space
                    return "";
                } else {
                    // pass through, allow
                    return source;
                }
            }
        };

        // The space filter runs before the length limits, capping day and month at two characters
        // and year at four.
        ageDay.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(2)});
        ageMonth.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(2)});
        ageYear.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(4)});
        ageDay.addTextChangedListener(ageDayWatcher);
        ageMonth.addTextChangedListener(ageMonthWatcher);
        ageYear.addTextChangedListener(ageYearWatcher);
    }

    /**
     * Called by every watcher, so the button state follows whichever field changed last; the range
     * flags are checked first, so isValidDate runs only when all three pass.
     */
    private void validateDate() {
        boolean enabled = true;

        if (ageDayValid && ageMonthValid && ageYearValid &&
                isValidDate(ageDay.getText().toString() + "/" + ageMonth.getText().toString() + "/" + ageYear.getText().toString())) {
            enabled = true;
        } else {
            enabled = false;
        }

        continueButton.setEnabled(enabled);
    }

    /**
     * Returns true for a real date that is not in the future and, as a side effect, sets
     * sixteenOrOlder by comparing the elapsed seconds with a fixed threshold.
     */
    private boolean isValidDate(String inDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Strict parsing rejects impossible dates: "31/02/2000" throws ParseException and returns
        // false, while "05/07/2000" parses.
        dateFormat.setLenient(false);
        try {
            Date birthday = dateFormat.parse(inDate);
            // A negative difference means a birth date after the current moment, which is
            // rejected.
            long diff = new Date().getTime() - birthday.getTime();

            if (diff < 0) {
                return false;
            } else {
                if (diff / 1000 > 504910816) {
                    sixteenOrOlder = true;
                } else {
                    sixteenOrOlder = false;
                }
                return true;
            }

        } catch (ParseException pe) {
            return false;
        } catch (IllegalArgumentException pe) {
            return false;
        }
    }

    @Pref
    AuthenticationPreferences_ authPref;

    /**
     * The button is enabled only after isValidDate has succeeded, and that same call has set
     * sixteenOrOlder.
     */
    @Click
    void continueButton() {
        // The answer is kept both in preferences and in the registration singleton before leaving
        // this screen.
        authPref.sixteenOrOlder().put(sixteenOrOlder);
        RegistrationRequest.getInstance().setSixteenOrOlder(sixteenOrOlder);

        Intent next;
        // Users over the threshold go to the agreement screen and the others to the permission
        // screen; this activity then finishes so Back does not return to it.
        if (sixteenOrOlder) {
            next = AgreementActivity_.intent(this).get();
        } else {
            next = PermissionActivity_.intent(this).get();
        }

        startActivity(next);
        finish();
    }

    @Override
    protected void onResume() {
        // Returning to this activity drops every pending post, including the reopen timer from
        // openCustomTab, so coming back before the delay cancels the reopen.
        handler.removeCallbacksAndMessages(null);
        super.onResume();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Old downloads are removed before super.onCreate, so the cleanup is done before any view
        // exists.
        deleteOldBooks();

        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        restored = savedInstanceState != null;

        customTabActivityHelper = new CustomTabActivityHelper();
        customTabActivityHelper.setConnectionCallback(this);
        // Binding the Custom Tabs service leads to onCustomTabsConnected, which starts the closed
        // check.
        customTabActivityHelper.bindCustomTabsService(this);

        // A non-null bundle means the activity is being recreated; each field comes back under the
        // same key onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            RegistrationRequest restoredRequest = RegistrationRequest.getInstance();
            restoredRequest.setEmail(savedInstanceState.getString("email"));
            restoredRequest.setMember(savedInstanceState.getBoolean("member"));
            restoredRequest.setNewsLocal(savedInstanceState.getBoolean("newsLocal"));
            restoredRequest.setNewsDigital(savedInstanceState.getBoolean("newsDigital"));
            restoredRequest.setFirstName(savedInstanceState.getString("firstName"));
            restoredRequest.setTussenvoegsel(savedInstanceState.getString("tussenvoegsel"));
            restoredRequest.setLastName(savedInstanceState.getString("lastName"));
            restoredRequest.setBirthYear(savedInstanceState.getInt("birthYear"));
            restoredRequest.setGender(savedInstanceState.getString("gender"));
            restoredRequest.setPostalCode(savedInstanceState.getString("postalCode"));
            restoredRequest.setMarketingCookies(savedInstanceState.getBoolean("marketingcookies"));
            restoredRequest.setSixteenOrOlder(savedInstanceState.getBoolean("sixteenorolder"));
            this.request = restoredRequest;
        }

        setTheme(R.style.AppBaseTheme);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        customTabActivityHelper.setConnectionCallback(null);
        customTabActivityHelper.unbindCustomTabsService(this);
    }

    /**
     * Keys written here must match those read in onCreate, for example "marketingcookies" and
     * "sixteenorolder" in lower case.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("email", request.getEmail());
        outState.putBoolean("member", request.isMember());
        outState.putBoolean("newsLocal", request.wantsNewsLocal());
        outState.putBoolean("newsDigital", request.wantsNewsDigital());
        outState.putString("firstName", request.getFirstName());
        outState.putString("tussenvoegsel", request.getTussenvoegsel());
        outState.putString("lastName", request.getLastName());
        outState.putInt("birthYear", request.getBirthYear());
        outState.putString("gender", request.getGender());
        outState.putString("postalCode", request.getPostalCode());
        outState.putBoolean("marketingcookies", request.getMarketingCookies());
        outState.putBoolean("sixteenorolder", request.getSixteenOrOlder());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bibliotheek, menu);
        return true;
    }

    private CustomTabActivityHelper customTabActivityHelper;

    @Pref
    SettingsPreferences_ settingsPref;

    CustomTabsIntent customTabsIntent;

    /**
     * Marks news as shown on the application, opens the URL in a Custom Tab with the current
     * session, and uses WebViewFallback when a tab cannot be opened.
     */
    @UiThread
    public void openCustomTab(Uri url, Integer delaySeconds) {
        app.newsShown = true;
        customTabsIntent = new CustomTabsIntent.Builder(customTabActivityHelper.getSession())
                .setShowTitle(true)
                .setToolbarColor(ContextCompat.getColor(this, R.color.main_white_toolbar))
                .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.main_white_dark))
                .build();

        CustomTabActivityHelper.openCustomTab(this, customTabsIntent, url, new WebViewFallback());

        // A duration of 0 or less sets no timer; a duration of 10 posts the reopen check after
        // 10000 ms.
        if (delaySeconds > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the helper has counted at most one page, the user has not moved on from
                    // the news page, so this activity is reopened with "hidenews" set and
                    // CLEAR_TOP applied.
                    if (customTabActivityHelper.pagesOpened <= 1) {
                        Intent reopen = new Intent(AgeActivity.this, AgeActivity_.class);
                        reopen.putExtra("hidenews", true);
                        reopen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(reopen);
                    }
                }
            }, delaySeconds * 1000);
        }
    }

    /**
     * Each value is stored only if valid: duration and close date only when positive, notice only
     * when present. A missing duration key makes getInt throw, which also skips close date and
     * notice, and onException ignores the error.
     */
    @Background
    public void getSettings() {
        app.API.getSettings(new JSONCallback() {
            public void onException(Exception e) {

            }

            public void onResultRecieved(JSONObject jsonDoc) {
                try {

                    JSONObject response = jsonDoc.getJSONObject("response");

                    if (response.getInt("setting-duration") > 0) {
                        settingsPref.duration().put(response.getInt("setting-duration"));
                    }

                    if (response.getLong("setting-closedate") > 0) {
                        settingsPref.closedate().put(response.getLong("setting-closedate"));
                    }

                    if (response.has("setting-notice")) {
                        settingsPref.notice().put(response.getString("setting-notice"));
                    }

                } catch (Exception e) {
                    onException(e);
                }

            }
        });
    }

    @Background
    public void checkNews() {
        // Runs once per activity instance, because both callbacks set hideNews, and never when the
        // closed check says the app should close.
        if (hideNews || closer.shouldClose()) return;

        // The reopen posted by openCustomTab carries this extra, so the news is not shown again in
        // a loop.
        if (getIntent().hasExtra("hidenews")) {

            return;
        }

        app.API.getNews(new JSONCallback() {
            public void onException(Exception e) {
                // A failed request also sets hideNews, so later calls return early and the flag is
                // passed on by continueToMainApp.
                hideNews = true;

            }

            public void onResultRecieved(JSONObject jsonDoc) {
                hideNews = true;
                try {

                    JSONObject response = jsonDoc.getJSONObject("response");
                    if (response.has("setting-duration")) {
                        settingsPref.duration().put(response.getInt("setting-duration"));
                    }

                    if (response.has("setting-notice")) {
                        settingsPref.notice().put(response.getString("setting-notice"));
                    }

                    // getBoolean throws when "show" is missing; that goes to onException, so no
                    // tab opens.
                    if (response.getBoolean("show")) {
                        String url = response.getString("url");
                        openCustomTab(Uri.parse(url), settingsPref.duration().get());

                    }
                } catch (Exception e) {
                    onException(e);
                }

            }
        }, null, true);

    }

    @Bean
    ClosedHelper closer;

    @Override
    public void close() {
        finish();
    }

    /**
     * Called as the ClosableContext follow-up; a user who has a login hash gets the news check
     * from the validation path, so it runs here only without one.
     */
    @Override
    public void checkedClosing() {
        if (!authPref.hash().exists()) checkNews();
    }

    /**
     * The closed check starts only after the Custom Tabs service connects, so the tab session is
     * ready if news must be shown.
     */
    @Override
    public void onCustomTabsConnected() {
        closer.checkClosed(this);
    }

    /**
     * Maps continueTo to a target screen, passing hideNews so the next screen knows whether news
     * was already handled.
     */
    public void continueToMainApp() {
        Intent mainIntent = null;

        if (continueTo != null) {

            switch (continueTo) {
                case "booksAdults":
                    mainIntent = BookCatalogActivity_.intent(this)
                            .key("volwassen")
                            .activityTitle(getString(R.string.drawer_boekenuitzoeken_volwassenen))
                            .tabGroupStringID(R.string.genre_tab)
                            .tabSingleStringID(R.string.AZ_tab)
                            .hideNews(hideNews).get();
                    break;
                case "booksYouth":
                    mainIntent = BookCatalogActivity_.intent(this)
                            .key("jeugd")
                            .activityTitle(getString(R.string.drawer_boekenuitzoeken_jeugd))
                            .tabGroupStringID(R.string.leeftijd_tab)
                            .tabSingleStringID(R.string.AZ_tab)
                            .hideNews(hideNews).get();
                    break;
                case "bookshelf":
                    mainIntent = BookshelfActivity_.intent(this).hideNews(hideNews).get();
                    break;
            }
        }

        // Reached when continueTo is null or matches no case; the bookshelf is the default.
        if (mainIntent == null) {
            mainIntent = BookshelfActivity_.intent(this).hideNews(hideNews).get();
        }
        // NEW_TASK with CLEAR_TOP starts the main screen in a task and removes any copy of it
        // above in the stack; finishing afterwards takes this gate off the back stack.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }

    @Override
    public void onCustomTabsDisconnected() {
    }

    /**
     * Returns the request currently held, which after recreation is the singleton refilled in
     * onCreate.
     */
    public RegistrationRequest getRegistrationRequest() {
        return request;
    }

    public void setRegistrationRequest(RegistrationRequest request) {
        this.request = request;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
