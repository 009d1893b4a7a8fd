/*
 * Decides whether the library is closed and, if so, shows the stored notice or closes the screen.
 * checkClosed runs in the background. It first compares now with a close date, which comes from
 * settings for one variant and is fixed for the other, and then asks the server. Either path sets
 * shouldClose and calls closeLibrary, which runs on the UI thread, and then calls checkedClosing.
 */
package com.galvato.poeziebieb.helpers;

import android.app.Activity;

import com.galvato.Variant;
import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.poeziebieb.activity.WebViewActivity_;
import com.galvato.poeziebieb.preferences.SettingsPreferences_;

import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EBean
public class ClosedHelper
{
    @App PoezieBiebApplication app;
    @Pref SettingsPreferences_ settingsPref;
    /**
     * Nothing here resets this once it is set, so the helper stays closed for its lifetime.
     */
    private boolean shouldClose = false;

    @UiThread
    void closeLibrary(ClosableContext closable)
    {
        shouldClose = true;
        // The context must be an Activity. The notice opens only while that Activity is not
        // finishing; otherwise the screen is closed directly.
        if(closable != null && closable.getContext() != null && !((Activity)closable.getContext()).isFinishing())
        {
            WebViewActivity_.intent(closable.getContext()).disableControls(true).htmlData(settingsPref.notice().get()).start();
        }
        else if(closable != null)
        {
            closable.close();
        }
    }

    @Background
    public void checkClosed(final ClosableContext closable)
    {
        Calendar now = Calendar.getInstance();
        Calendar closeDate = Calendar.getInstance();
        if(Variant.isVakantieBieb())
        {
            // closedate is stored in seconds; the 1000L factor turns it into milliseconds as a
            // long.
            closeDate.setTime(new Date(settingsPref.closedate().get() * 1000L));
        } else if(Variant.isPoezieBieb())
        {
            closeDate.set(2016, 0, 1, 0, 0, 0);
        }
        // If the date check and the server reply both trigger, closeLibrary and checkedClosing
        // each run twice.
        if(now.after(closeDate))
        {
            if(closable != null)
            {
                // Set here as well: closeLibrary runs later on the UI thread, after checkedClosing.
                shouldClose = true;
                closeLibrary(closable);
                closable.checkedClosing();
            }
        }
        // The server is asked even when the date check has already closed the library; a failed
        // request only reports checkedClosing.
        app.API.isClosed(new JSONCallback()
        {
            @Override
            public void onResultRecieved(JSONObject object)
            {
                if(closable != null)
                {
                    shouldClose = true;
                    closeLibrary(closable);
                    closable.checkedClosing();
                }
            }

            @Override
            public void onException(Exception e)
            {
                if(closable != null) {
                    closable.checkedClosing();
                }
            }
        });
    }

    public boolean shouldClose()
    {
        return shouldClose;
    }

    /**
     * The check runs again each time the screen resumes.
     */
    public void onResume(ClosableContext closable)
    {
        checkClosed(closable);
    }
}
