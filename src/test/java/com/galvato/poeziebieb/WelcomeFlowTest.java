/*
 * Robolectric tests of the welcome flow against the stub server: the welcome screen, logging in,
 * logging in with a known email, the three-step registration, and the checks and error dialogs
 * along the way. Each test builds WelcomeActivity_, finds the current step in fragmentContainer,
 * types into and clicks its views, and then waits through TestSupport.waitUntil for the next step,
 * a dialog message or the activity finishing. Accounts are set up on the server beforehand with
 * register and activate. The stored hash and login email decide which step opens first.
 */
package com.galvato.poeziebieb;

import static com.galvato.poeziebieb.TestSupport.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.galvato.poeziebieb.activity.BookshelfActivity_;
import com.galvato.poeziebieb.activity.WelcomeActivity_;
import com.galvato.poeziebieb.fragment.LoginFragment_;
import com.galvato.poeziebieb.fragment.PostalCodeFragment_;
import com.galvato.poeziebieb.fragment.RegisterBasicsFragment_;
import com.galvato.poeziebieb.fragment.RegisterConfirmFragment_;
import com.galvato.poeziebieb.fragment.RegisterDetailsFragment_;
import com.galvato.poeziebieb.fragment.WelcomeFragment_;
import com.galvato.poeziebieb.objects.RegistrationRequest;
import com.galvato.vakantiebieb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeFlowTest {

    /**
     * Set by open, and every helper below reads the current step through it, so each test must
     * call open first.
     */
    private WelcomeActivity_ activity;

    @Before
    public void setUp() throws Exception {
        startServer();
        // Every test starts with sixteenOrOlder true on the shared registration.
        RegistrationRequest.getInstance().setSixteenOrOlder(true);
    }

    private void open() throws InterruptedException {
        activity = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        // The first step appears only after setup, so the test waits for it instead of reading it
        // at once.
        waitUntil("the first step shows", () -> current() != null);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private void showsStep(Class<?> step) throws InterruptedException {
        // Waits until the step is resumed and not merely attached, so its views are in place
        // before any typing.
        waitUntil(step.getSimpleName() + " shows", () -> step.isInstance(current()) && current().isResumed());
    }

    private void click(int id) {
        // Looks the id up only in the current step's view, so an id used by two steps, such as
        // registerPostalCode, finds the one on screen.
        current().getView().findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((TextView) current().getView().findViewById(id)).setText(text);
    }

    private void showsDialog(int message) throws InterruptedException {
        String expected = activity.getString(message);
        waitUntil("the dialog \"" + expected + "\" shows", () -> expected.equals(latestDialogMessage()));
    }

    private void opensTheShelf() throws InterruptedException {
        // The activity must finish, and the next intent must be the shelf. The stored edition must
        // equal the app's edition string, and a non-empty hash must be stored.
        waitUntil("the shelf opens", activity::isFinishing);
        assertEquals(BookshelfActivity_.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(activity.getString(R.string.edition), app().auth.edition().get());
        assertFalse(app().auth.hash().get().isEmpty());
    }

    /**
     * Register sets the register title, back returns to the welcome title, and back on the first
     * step finishes the activity.
     */
    @Test
    public void eachStepSetsTheTitleAndBackStepsBack() throws Exception {
        open();
        assertTrue(current() instanceof WelcomeFragment_);
        assertEquals(activity.getString(R.string.welcome_intro_title), activity.getSupportActionBar().getTitle());
        click(R.id.welcomeRegister);
        showsStep(RegisterBasicsFragment_.class);
        assertEquals(activity.getString(R.string.welcome_intro_register_button), activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        showsStep(WelcomeFragment_.class);
        assertEquals(activity.getString(R.string.welcome_intro_title), activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logInWithEmailAndPostalCodeOpensTheShelf() throws Exception {
        register("lezer@example.com", "1234");
        activate("lezer@example.com");
        // An old hash is stored first, so the test can see the login replace it.
        app().auth.hash().put("hash-van-een-vorige-lezer");
        open();
        click(R.id.welcomeLogin);
        showsStep(LoginFragment_.class);
        assertEquals(activity.getString(R.string.welcome_intro_login_title), activity.getSupportActionBar().getTitle());
        type(R.id.loginEmail, "lezer@example.com");
        // With only the email typed, the login button stays disabled.
        assertFalse("no postal code yet", current().getView().findViewById(R.id.loginButton).isEnabled());
        type(R.id.loginPostalCode, "1234");
        click(R.id.loginButton);
        opensTheShelf();
        assertNotEquals("hash-van-een-vorige-lezer", app().auth.hash().get());
    }

    /**
     * An unknown email gives error 10. A registered but not activated email gives error 20 and
     * then the confirm step showing that address, and no hash is stored.
     */
    @Test
    public void logInErrorsGiveTheirDialogsAndCode20OpensTheConfirmStep() throws Exception {
        register("wacht@example.com", "2345");
        open();
        click(R.id.welcomeLogin);
        showsStep(LoginFragment_.class);
        type(R.id.loginEmail, "onbekend@example.com");
        type(R.id.loginPostalCode, "2345");
        click(R.id.loginButton);
        showsDialog(R.string.login_error_10);

        type(R.id.loginEmail, "wacht@example.com");
        click(R.id.loginButton);
        showsDialog(R.string.login_error_20);
        showsStep(RegisterConfirmFragment_.class);
        assertEquals("wacht@example.com", ((TextView) current().getView().findViewById(R.id.registerConfirmEmail)).getText().toString());
        assertTrue(app().auth.hash().get().isEmpty());
    }

    /**
     * An email needs a dot in its domain and no spaces. A postal code is four digits that do not
     * start with 0, so 1000 passes while 0999, 123 and 1234AB fail. Typing 0123 into the focused
     * field brings up the postal code dialog.
     */
    @Test
    public void theEmailAndPostalCodeChecks() throws Exception {
        open();
        click(R.id.welcomeLogin);
        showsStep(LoginFragment_.class);
        LoginFragment_ login = (LoginFragment_) current();
        assertTrue(login.isValidEmailAddress("a.b+c@sub.example.nl"));
        assertFalse(login.isValidEmailAddress("a@b"));
        assertFalse(login.isValidEmailAddress("a b@example.com"));
        assertTrue(login.isValidPostalCode("1000"));
        assertFalse(login.isValidPostalCode("0999"));
        assertFalse(login.isValidPostalCode("123"));
        assertFalse(login.isValidPostalCode("1234AB"));
        current().getView().findViewById(R.id.loginPostalCode).requestFocus();
        type(R.id.loginPostalCode, "0123");
        showsDialog(R.string.login_error_postal_code);
    }

    /**
     * With a stored login email, the flow opens on the postal code step alone. A wrong code gives
     * error 10, and the right code opens the shelf with a new hash.
     */
    @Test
    public void aKnownEmailLogsInWithItsPostalCodeOnly() throws Exception {
        register("bekend@example.com", "3456");
        activate("bekend@example.com");
        app().auth.loginEmail().put("bekend@example.com");
        app().auth.hash().put("verlopen-hash");
        open();
        assertTrue(current() instanceof PostalCodeFragment_);
        type(R.id.loginPostalCode, "9999");
        click(R.id.loginButton);
        showsDialog(R.string.login_error_10);
        type(R.id.loginPostalCode, "3456");
        click(R.id.loginButton);
        opensTheShelf();
        assertNotEquals("verlopen-hash", app().auth.hash().get());
    }

    /**
     * The steps run basics, then details, then confirm, and the request keeps what was typed:
     * first name Jan and member true. Confirming before activation gives error 20; after
     * activation it logs in.
     */
    @Test
    public void registerInThreeStepsThenConfirmTheAddressAndLogIn() throws Exception {
        open();
        click(R.id.welcomeRegister);
        showsStep(RegisterBasicsFragment_.class);
        type(R.id.registerEmail, "nieuw@example.com");
        type(R.id.registerPostalCode, "4567");
        ((android.widget.CheckBox) current().getView().findViewById(R.id.registerMemberCheckBox)).setChecked(true);
        click(R.id.registerButton);
        showsStep(RegisterDetailsFragment_.class);

        type(R.id.registerFirstName, "Jan");
        type(R.id.registerLastName, "Jansen");
        type(R.id.registerBirthYear, "1980");
        type(R.id.registerPostalCode, "4567");
        click(R.id.registerButton);
        showsStep(RegisterConfirmFragment_.class);
        assertEquals("nieuw@example.com", ((TextView) current().getView().findViewById(R.id.registerConfirmEmail)).getText().toString());
        assertEquals("Jan", activity.getRegistrationRequest().getFirstName());
        assertTrue(activity.getRegistrationRequest().isMember());

        click(R.id.resendConfirmationEmail);
        showsDialog(R.string.welcome_register_confirm_resent);
        click(R.id.registerConfirmButton);
        showsDialog(R.string.login_error_20);
        activate("nieuw@example.com");
        click(R.id.registerConfirmButton);
        opensTheShelf();
    }

    @Test
    public void registrationErrorsOfTheServerAndTheDetailsChecks() throws Exception {
        // al is activated and so gets register error 10. halverwege is registered but not
        // activated, so it passes on to the details step.
        register("al@example.com", "5678");
        activate("al@example.com");
        register("halverwege@example.com", "5678");
        open();
        click(R.id.welcomeRegister);
        showsStep(RegisterBasicsFragment_.class);
        type(R.id.registerEmail, "al@example.com");
        type(R.id.registerPostalCode, "5678");
        click(R.id.registerButton);
        showsDialog(R.string.register_error10);

        type(R.id.registerEmail, "halverwege@example.com");
        click(R.id.registerButton);
        showsStep(RegisterDetailsFragment_.class);
        // Each row holds first name, tussenvoegsel, last name, birth year, postal code and the
        // expected message. A digit first name, an empty last name, a digit tussenvoegsel, the
        // years 1899 and 2002, and postal code 0567 each fail.
        Object[][] cases = {
                {"123", "", "Jansen", "1980", "5678", R.string.welcome_register_details_error_firstname},
                {"Jan", "", "", "1980", "5678", R.string.welcome_register_details_error_lastname},
                {"Jan", "12", "Jansen", "1980", "5678", R.string.welcome_register_details_error_name},
                {"Jan", "van", "Jansen", "1899", "5678", R.string.welcome_register_details_error_birthyear},
                {"Jan", "", "Jansen", "2002", "5678", R.string.welcome_register_details_error_birthyear},
                {"Jan", "", "Jansen", "1980", "0567", R.string.welcome_register_details_error_postalcode}};
        // Every field is typed again in each round, so a bad value from one row does not carry
        // over into the next.
        for (Object[] c : cases) {
            type(R.id.registerFirstName, (String) c[0]);
            type(R.id.registerTussenvoegsel, (String) c[1]);
            type(R.id.registerLastName, (String) c[2]);
            type(R.id.registerBirthYear, (String) c[3]);
            type(R.id.registerPostalCode, (String) c[4]);
            click(R.id.registerButton);
            showsDialog((Integer) c[5]);
        }
        // After all six failures the flow is still on the details step.
        assertTrue(current() instanceof RegisterDetailsFragment_);
    }
}
