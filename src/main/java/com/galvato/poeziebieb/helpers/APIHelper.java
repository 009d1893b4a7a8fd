/*
 * Sends JSON requests to the app's server and hands each reply to a JSONCallback. Each request
 * method builds a JSONObject naming the server "call" plus its own fields, and @Background runs it
 * off the UI thread. All of them funnel into call, which picks the endpoint by build variant, adds
 * the stored hash, platform and version, POSTs the body and parses the reply. A reply flagged as
 * an error becomes an APIException, so server and transport failures both reach onException.
 * listOf and ResponseConverter turn reply arrays into ServerObject instances.
 */
package com.galvato.poeziebieb.helpers;

import android.text.TextUtils;
import android.util.Log;

import com.galvato.Variant;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.poeziebieb.server.ServerObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class APIHelper
{
    /**
     * Stored login hash; call adds it to every request whenever it exists.
     */
    @Pref
    AuthenticationPreferences_ auth;

    @Background
    public void getBooks(JSONCallback callback)
    {
        try
        {
            JSONObject object = new JSONObject();
            object.put("call", "books");
            // call puts this same stored hash again whenever one exists.
            object.put("hash", auth.hash().get());
            call(object, callback);
        } catch (Exception e)
        {
            callback.onException(e);
        }
    }

    @Background
    public void register(JSONCallback callback, JSONObject object)
    {
        try
        {
            // Adds fields to the caller's own object; call later adds hash, platform and version
            // to it as well.
            object.put("call", "register");
            call(object, callback);
        } catch (Exception e)
        {
            callback.onException(e);
        }
    }

    @Background
    public void validateEmail(JSONCallback callback, String email)
    {
        try
        {
            JSONObject object = new JSONObject();
            object.put("call", "validate_email");
            object.put("email", email);
            call(object, callback);
        } catch (Exception e)
        {
            callback.onException(e);
        }
    }

    @Background
    public void validateLogin(JSONCallback callback, String hash)
    {
        try
        {
            JSONObject object = new JSONObject();
            object.put("call", "verify");
            // call overwrites this with the stored hash whenever one exists, so the stored value
            // is what is actually sent.
            object.put("hash", hash);
            call(object, callback);
        } catch (Exception e)
        {
            callback.onException(e);
        }
    }

    @Background
    public void resendActivationEmail(JSONCallback callback, String email)
    {
        try
        {
            JSONObject object = new JSONObject();
            object.put("call", "resend_activation");
            object.put("email", email);
            call(object, callback);
        } catch (Exception e)
        {
            callback.onException(e);
        }
    }

    @Background
    public void login(JSONCallback callback, String email, String postalCode, Boolean sixteenOrOlder, Boolean marketingCookies)
    {
        try
        {
            JSONObject object = new JSONObject();
            object.put("call", "login");
            object.put("email", email);
            object.put("postalcode", postalCode);
            // The two flags go in as JSON booleans, unlike force in getNews, which is sent as a
            // string.
            object.put("sixteenorolder", sixteenOrOlder);
            object.put("marketingcookies", marketingCookies);
            call(object, callback);
        } catch (Exception e)
        {
            callback.onException(e);
        }
    }

    @Background
    public void getSettings(JSONCallback callback)
    {
        try
        {
            JSONObject object = new JSONObject();
            object.put("call", "settings");
            call(object, callback);
        } catch (Exception e)
        {
            callback.onException(e);
        }
    }

    @Background
    public void getNews(JSONCallback callback, String token, boolean force)
    {
        try
        {
            JSONObject object = new JSONObject();
            object.put("call", "news");
            // A null or empty token is left out entirely rather than sent as an empty field.
            if (token != null && !token.equals(""))
            {
                object.put("token", token);
            }
            // Sent as the string "1" or "0"; for example, force true gives "1".
            object.put("force", String.valueOf(force ? 1 : 0));
            call(object, callback);
        } catch (Exception e)
        {
            callback.onException(e);
        }
    }

    @Background
    public void getThumbs(JSONCallback callback, List<Integer> ids)
    {
        try
        {
            JSONObject object = new JSONObject();
            object.put("call", "book_thumbs");
            // Ids are joined with semicolons, so [3, 7, 12] becomes "3;7;12", and an empty list
            // gives an empty string.
            object.put("ids", TextUtils.join(";", ids));
            call(object, callback);
        } catch (Exception e)
        {
            callback.onException(e);
        }
    }

    @Background
    public void saveAnalytics(JSONCallback callback, JSONObject object)
    {
        try
        {
            // Adds the call name to the caller's object instead of copying it.
            object.put("call", "save_analytics");
            call(object, callback);
        } catch (Exception e)
        {
            callback.onException(e);
        }
    }

    @Background
    public void isClosed(JSONCallback callback)
    {
        try
        {
            JSONObject object = new JSONObject();
            object.put("call", "app_closed");
            call(object, callback);
        } catch (Exception e)
        {
            callback.onException(e);
        }
    }


    /**
     * Runs the request synchronously on the calling thread, so it must stay off the UI thread; the
     * request methods above reach it from background threads. The callback may be null, in which
     * case the outcome is only logged.
     */
    public void call(JSONObject object, JSONCallback callback)
    {
        // Declared outside the try so the catch block can log the raw reply when parsing it fails.
        String response = null;
        HttpURLConnection connection = null;
        try
        {
            String urlString;
            // The endpoint depends on the build variant; any other variant throws, and the catch
            // below reports that through onException.
            switch (Variant.getVariant())
            {
                case VAKANTIEBIEB:
                    urlString = "https://library-b.example/new/apiv7";
                    break;
                case POEZIEBIEB:
                    urlString = "https://library-a.example/app/api";
                    break;
                default:
                    throw new RuntimeException();
            }
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            // Replaces any hash the caller supplied, so the stored login hash takes precedence.
            if (auth.hash().exists())
            {
                object.put("hash", auth.hash().get());
            }
            // Added to every request, replacing any values the caller set under these keys.
            object.put("platform", "Android");
            object.put("version", "1");
            String body = object.toString();
            // Only the call name is logged; the body carries the user's hash
            Log.d("API", "Sent " + object.optString("call"));
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            if (body != null)
            {
                connection.setRequestProperty("Content-length", "" + body.getBytes().length);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                // Writing the body to the output stream makes this a POST request.
                OutputStream os = connection.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }

            connection.connect();

            // Reads the whole reply line by line; the newline added after each line is ignored by
            // JSON parsing as whitespace.
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr + "\n");
            streamReader.close();

            response = responseStrBuilder.toString();
            JSONObject responseObject = new JSONObject(response);
            Log.d("API", "Got " + responseObject.toString());
            // A reply with "error": true is thrown as APIException and reaches onException
            // carrying the server's object; a missing flag counts as success.
            if (responseObject.optBoolean("error", false))
            {
                throw new APIException(responseObject);
            } else
            {
                if (callback != null)
                {
                    callback.onResultRecieved(responseObject);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            if (callback != null)
            {
                callback.onException(e);
            }
            if (response != null)
            {
                Log.i("API", response);
            }
        } finally
        {
            // The connection is released whether the request succeeded or failed.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * Converts each array element into a new instance of klass, in order. A non-object element
     * throws JSONException, and an element whose class cannot be instantiated adds a null entry,
     * so list positions still match the array.
     */
    public static <T extends ServerObject> List<T> listOf(JSONArray array, Class<T> klass) throws JSONException
    {
        List<T> list = new ArrayList<>();
        for (int i = 0, len = array.length(); i < len; i++)
        {
            JSONObject object = array.getJSONObject(i);
            list.add(ResponseConverter.createWithObject(object, klass));
        }
        return list;
    }

    public static class ResponseConverter
    {
        /**
         * klass needs an accessible no-argument constructor; otherwise the error is printed and
         * null is returned instead of thrown. A JSONException from fillWithData reaches the
         * caller.
         */
        public static <T extends ServerObject> T createWithObject(JSONObject object, Class<T> klass) throws JSONException
        {
            try
            {
                T serverObject = klass.newInstance();
                serverObject.fillWithData(object);
                return serverObject;
            } catch (InstantiationException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }
}
