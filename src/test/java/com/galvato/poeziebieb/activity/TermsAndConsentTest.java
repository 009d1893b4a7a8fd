/*
 * Robolectric tests of the terms and consent screens. They check that the checkboxes gate the
 * continue button and where continuing leads: the welcome screen, or the bookshelf when login
 * details are already stored. They also check that each link opens the web view screen with a
 * remote page, and that back leads to the age screen. Started intents are read one at a time
 * through nextStarted from TestSupport.
 */
package com.galvato.poeziebieb.activity;

import static com.galvato.poeziebieb.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvato.vakantiebieb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsAndConsentTest {

    @Test
    public void theTermsBoxGatesContinueToTheWelcomeScreen() {
        AgreementActivity_ activity = Robolectric.buildActivity(AgreementActivity_.class).setup().get();
        // Continue stays disabled until the terms box is checked.
        assertFalse(activity.findViewById(R.id.continueButton).isEnabled());
        ((CheckBox) activity.findViewById(R.id.loginTermsCheckBox)).setChecked(true);
        assertTrue(activity.findViewById(R.id.continueButton).isEnabled());
        activity.findViewById(R.id.continueButton).performClick();
        assertEquals(WelcomeActivity_.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The agreement screen closes itself once the welcome screen is started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theThreeLinksOpenTheirPagesWithoutACustomTabBrowserAndBackGoesToTheAgeScreen() {
        AgreementActivity_ activity = Robolectric.buildActivity(AgreementActivity_.class).setup().get();
        // Each row holds the text view, the link text to click inside it, and the string resource
        // with the expected page address.
        Object[][] links = {{R.id.privacyText, "privacyverklaring", R.string.url_privacypolicy},
                {R.id.cookiesText, "Lees meer over onze cookies.", R.string.url_cookies}, {R.id.loginTermsText, "gebruiksvoorwaarden", R.string.url_terms}};
        for (Object[] link : links) {
            clickLink(activity.findViewById((Integer) link[0]), (String) link[1]);
            Intent page = nextStarted(activity);
            assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
            assertEquals(activity.getString((Integer) link[2]), page.getStringExtra("inputFile"));
            // The default here is true, so a missing "local" extra fails the check; the page must
            // be marked as not local.
            assertFalse(page.getBooleanExtra("local", true));
        }
        activity.onBackPressed();
        Intent back = nextStarted(activity);
        assertEquals(AgeActivity_.class.getName(), back.getComponent().getClassName());
        // Back starts the age screen with hidenews set, rather than just closing.
        assertTrue(back.getBooleanExtra("hidenews", false));
    }

    @Test
    public void bothConsentBoxesGateContinueToWelcomeOrWhenLoggedInTheShelf() {
        PermissionActivity_ activity = Robolectric.buildActivity(PermissionActivity_.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.loginTermsCheckBox)).setChecked(true);
        // The terms box alone is not enough; both boxes must be checked.
        assertFalse(activity.findViewById(R.id.continueButton).isEnabled());
        ((CheckBox) activity.findViewById(R.id.loginPermissionCheckBox)).setChecked(true);
        assertTrue(activity.findViewById(R.id.continueButton).isEnabled());
        activity.findViewById(R.id.continueButton).performClick();
        assertEquals(WelcomeActivity_.class.getName(), nextStarted(activity).getComponent().getClassName());

        // The hash and login address are stored before the second screen is built, so that screen
        // sees a logged-in user.
        app().auth.hash().put("een-hash");
        app().auth.loginEmail().put("lid@example.com");
        PermissionActivity_ loggedIn = Robolectric.buildActivity(PermissionActivity_.class).setup().get();
        ((CheckBox) loggedIn.findViewById(R.id.loginTermsCheckBox)).setChecked(true);
        ((CheckBox) loggedIn.findViewById(R.id.loginPermissionCheckBox)).setChecked(true);
        loggedIn.findViewById(R.id.continueButton).performClick();
        assertEquals(BookshelfActivity_.class.getName(), nextStarted(loggedIn).getComponent().getClassName());
        // Continuing while logged in also stores the edition string from resources.
        assertEquals(loggedIn.getString(R.string.edition), app().auth.edition().get());
    }
}
