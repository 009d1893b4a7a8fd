/*
 * Robolectric tests for the birth-date screen, which checks when its continue button is enabled
 * and which screen it opens next. Each test starts `AgeActivity_` through `start`, fills the day,
 * month and year fields with `enter`, and then checks either the continue button or the intent
 * read back with `nextStarted`. The returning-user tests first put login and edition values into
 * the app's auth preferences, before `start` runs the activity's lifecycle, because the screen
 * routes on them. They use `waitUntil` because that routing and the stored settings arrive
 * asynchronously.
 */
package com.galvato.poeziebieb.activity;

import static com.galvato.poeziebieb.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.vakantiebieb.R;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgeActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /**
     * `setup()` drives the activity through create, start and resume before returning it, so views
     * exist and any routing done on start has already happened.
     */
    private static AgeActivity_ start(Intent intent) {
        return Robolectric.buildActivity(AgeActivity_.class, intent).setup().get();
    }

    /**
     * Overwrites all three fields every call, so a test can type one date after another into the
     * same activity and check the button after each.
     */
    private static void enter(AgeActivity_ activity, String day, String month, String year) {
        ((TextView) activity.findViewById(R.id.ageDay)).setText(day);
        ((TextView) activity.findViewById(R.id.ageMonth)).setText(month);
        ((TextView) activity.findViewById(R.id.ageYear)).setText(year);
    }

    private static boolean continueEnabled(AgeActivity_ activity) {
        return activity.findViewById(R.id.continueButton).isEnabled();
    }

    @Test
    public void theLauncherIsTheBirthDateScreenOfTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        // Takes the intent the package manager reports as the launcher for this package, so the
        // manifest mapping is tested rather than a hand-built intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(AgeActivity_.class.getName(), launch.getComponent().getClassName());
        assertTrue(context instanceof PoezieBiebApplication_);
        AgeActivity_ activity = start(launch);
        assertNotNull(activity.findViewById(R.id.ageDay));
        // Continue starts disabled, because no date has been entered yet.
        assertFalse(continueEnabled(activity));
    }

    @Test
    public void sixteenOrOlderGoesToTheTermsAndYoungerToTheConsentScreen() throws Exception {
        AgeActivity_ older = start(new Intent());
        // A 1990 birth date is past sixteen in any year this test runs.
        enter(older, "15", "06", "1990");
        assertTrue(continueEnabled(older));
        older.findViewById(R.id.continueButton).performClick();
        assertEquals(AgreementActivity_.class.getName(), nextStarted(older).getComponent().getClassName());
        // The age decision is also persisted in `auth.sixteenOrOlder`, not only used for routing.
        assertTrue(app().auth.sixteenOrOlder().get());

        AgeActivity_ younger = start(new Intent());
        // The birth year is the current year minus 10, so the date stays under sixteen whenever
        // the test runs; in year Y it gives 15 June of Y−10.
        enter(younger, "15", "06", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 10));
        younger.findViewById(R.id.continueButton).performClick();
        assertEquals(PermissionActivity_.class.getName(), nextStarted(younger).getComponent().getClassName());
        assertFalse(app().auth.sixteenOrOlder().get());
    }

    @Test
    public void onlyARealPastDateWithinTheYearsEnablesContinue() {
        AgeActivity_ activity = start(new Intent());
        // A valid date is entered first and then one field is cleared. This shows that emptying a
        // field turns continue off again, not merely that it never came on.
        enter(activity, "15", "06", "1990");
        ((TextView) activity.findViewById(R.id.ageDay)).setText("");
        assertFalse("an empty field", continueEnabled(activity));
        // Each number is within its own range here, so only a real calendar check rejects 31
        // February.
        enter(activity, "31", "02", "2000");
        assertFalse("31 February", continueEnabled(activity));
        enter(activity, "32", "01", "2000");
        assertFalse("day 32", continueEnabled(activity));
        enter(activity, "01", "13", "2000");
        assertFalse("month 13", continueEnabled(activity));
        // Paired with 1901 further down, this pins the lowest accepted year: 1900 is refused and
        // 1901 is allowed.
        enter(activity, "01", "01", "1900");
        assertFalse("year 1900", continueEnabled(activity));
        // 2000 is divisible by 400 and so is a leap year, which means 29 February must pass.
        enter(activity, "29", "02", "2000");
        assertTrue("a leap day", continueEnabled(activity));
        enter(activity, "01", "01", "1901");
        assertTrue("year 1901", continueEnabled(activity));
    }

    @Test
    public void aReturningUserOfThisEditionGoesStraightToTheShelfAndGetsTheSettings() throws Exception {
        loggedIn("terug@example.com");
        // The email is removed after `loggedIn`, so the assertion below proves that the screen
        // restores it by itself.
        app().auth.loginEmail().remove();
        // The stored edition equals the app's own `R.string.edition`; that match is what makes the
        // user count as returning to this edition.
        app().auth.edition().put(app().getString(R.string.edition));
        AgeActivity_ activity = start(new Intent());
        // Routing completes asynchronously, so the test polls `isFinishing` instead of checking
        // right after `start`.
        waitUntil("the main app opens", activity::isFinishing);
        assertEquals(BookshelfActivity_.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("terug@example.com", app().auth.loginEmail().get());
        // `duration` and `closedate` are the settings the test server returns; the shelf path
        // stores them as a side effect.
        waitUntil("the settings are stored", () -> app().getSharedPreferences("SettingsPreferences", 0).getInt("duration", 0) == 10);
        assertEquals(1588284000L, app().getSharedPreferences("SettingsPreferences", 0).getLong("closedate", 0));
    }

    @Test
    public void aReturningUserGoesToTheContinueToTargetAndOfflineWithoutCheck() throws Exception {
        loggedIn("doel@example.com");
        app().auth.edition().put(app().getString(R.string.edition));
        // The `continueTo` extra `"booksYouth"` must lead to the catalogue opened with key
        // `"jeugd"`, not to the shelf.
        AgeActivity_ activity = start(AgeActivity_.intent(app()).continueTo("booksYouth").get());
        waitUntil("the main app opens", activity::isFinishing);
        Intent next = nextStarted(activity);
        assertEquals(BookCatalogActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("jeugd", next.getStringExtra("key"));

        // An unknown hash combined with no active network: the assertion without `waitUntil` shows
        // that offline the screen opens the shelf during setup without any server check.
        app().auth.hash().put("onbekende-hash");
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AgeActivity_ offline = start(new Intent());
        assertTrue(offline.isFinishing());
        assertEquals(BookshelfActivity_.class.getName(), nextStarted(offline).getComponent().getClassName());
    }
}
