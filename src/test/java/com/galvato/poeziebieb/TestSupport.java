package com.galvato.poeziebieb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.galvato.poeziebieb.helpers.FileSystem_;
import com.galvato.poeziebieb.helpers.JSONCallback;
import com.galvato.poeziebieb.server.ServerBook;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: the stub server, waiting for background work, and its accounts. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stub server once for the whole run, outside Robolectric's class loader. */
    public static Object startServer() throws Exception {
        return ClassLoader.getSystemClassLoader().loadClass("com.galvato.stubserver.LibraryServer").getMethod("running").invoke(null);
    }

    public static PoezieBiebApplication app() {
        return (PoezieBiebApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting until " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** One API call to the stub server through the app's own APIHelper, on this thread. */
    public static JSONObject call(JSONObject request) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        app().API.call(request, new JSONCallback() {
            public void onResultRecieved(JSONObject object) {
                result.set(object);
            }

            public void onException(Exception e) {
                result.set(e);
            }
        });
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        return ((JSONObject) result.get()).getJSONObject("response");
    }

    public static void register(String email, String postalCode) throws Exception {
        call(new JSONObject().put("call", "register").put("email", email).put("postalcode", postalCode));
    }

    /** Opens the activation link that the stub server logs for a registration. */
    public static void activate(String email) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://library-b.example/new/activate?email=" + URLEncoder.encode(email, "UTF-8")).openConnection();
        if (connection.getResponseCode() != 200) {
            fail("Activation of " + email + " gave " + connection.getResponseCode());
        }
    }

    /** A registered, activated account that is logged in: its hash is stored. */
    public static String loggedIn(String email) throws Exception {
        register(email, "1234");
        activate(email);
        String hash = call(new JSONObject().put("call", "login").put("email", email).put("postalcode", "1234")).getString("hash");
        app().auth.hash().put(hash);
        app().auth.loginEmail().put(email);
        return hash;
    }

    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }

    /** Clicks the link on a word of a text. */
    public static void clickLink(TextView text, String word) {
        int at = text.getText().toString().indexOf(word);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(at, at + 1, ClickableSpan.class);
        links[links.length - 1].onClick(text);
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the activity to start a screen of the given class, passing over others. */
    public static Intent started(Activity activity, Class<?> screen) throws InterruptedException {
        return started(activity, screen, intent -> true);
    }

    /** Waits for the activity to start a screen of the given class whose intent passes the test. */
    public static Intent started(Activity activity, Class<?> screen, Predicate<Intent> test) throws InterruptedException {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitUntil(screen.getSimpleName() + " starts", () -> {
            for (Intent next; (next = nextStarted(activity)) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()) && test.test(next)) {
                    found.set(next);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Adds the row of a book or magazine and downloads it as the app stores it. Needs a stored hash. */
    public static void download(int id, String title, boolean book) throws Exception {
        String hash = app().auth.hash().get();
        HttpURLConnection connection = (HttpURLConnection) new URL("https://app.books-b.example/new/download?"
                + (book ? "boek=" : "magazine=") + id + "&hash=" + hash).openConnection();
        connection.setRequestProperty("hash", hash);
        File file = FileSystem_.getInstance_(app()).readableFile(new QuickTypable(book ? ServerBook.Type.EPUB : ServerBook.Type.PDF, id));
        // The row comes first: a shelf's clean-up deletes files that have no row.
        if (book) {
            app().db.addBook(id, title, "Auteur " + id);
        } else {
            app().db.addMagazine(id, title);
        }
        try (InputStream in = connection.getInputStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Starts the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        T activity = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
