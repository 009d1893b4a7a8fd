package com.galvato.poeziebieb;

import static com.galvato.poeziebieb.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.galvato.poeziebieb.activity.BookshelfActivity_;
import com.galvato.poeziebieb.activity.WelcomeActivity_;
import com.galvato.poeziebieb.fragment.LoginFragment_;
import com.galvato.poeziebieb.objects.RegistrationRequest;
import com.galvato.vakantiebieb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeFlowTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        RegistrationRequest.getInstance().setSixteenOrOlder(true);
    }

    private static Fragment current(WelcomeActivity_ activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static void click(WelcomeActivity_ activity, int id) {
        current(activity).getView().findViewById(id).performClick();
    }

    private static void type(WelcomeActivity_ activity, int id, String text) {
        ((android.widget.TextView) current(activity).getView().findViewById(id)).setText(text);
    }

    @Test
    public void logInWithEmailAndPostalCodeOpensTheShelf() throws Exception {
        register("lezer@example.com", "1234");
        activate("lezer@example.com");
        WelcomeActivity_ activity = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        waitUntil("the welcome step shows", () -> current(activity) != null);
        click(activity, R.id.welcomeLogin);
        waitUntil("the login step shows", () -> current(activity) instanceof LoginFragment_);
        type(activity, R.id.loginEmail, "lezer@example.com");
        type(activity, R.id.loginPostalCode, "1234");
        click(activity, R.id.loginButton);
        waitUntil("the shelf opens", () -> activity.isFinishing());
        Intent next = nextStarted(activity);
        assertEquals(BookshelfActivity_.class.getName(), next.getComponent().getClassName());
        assertFalse(app().auth.hash().get().isEmpty());
        assertEquals(activity.getString(R.string.edition), app().auth.edition().get());
    }
}
