/*
 * Shows simple one-button alert dialogs and skips them when the context is null or its Activity is
 * finishing. The resource-id overloads resolve their strings and delegate to the String version,
 * which the UI-thread wrapper runs on the main thread.
 */
package com.galvato.poeziebieb.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import com.galvato.vakantiebieb.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class DialogHelper
{
    @UiThread
    public void dialog(Context context, @Nullable String title, String message, String neutral, DialogInterface.OnClickListener listener)
    {
        // The context must be an Activity, or this cast throws.
        if (context != null && !((Activity) context).isFinishing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // A null or empty title leaves the dialog without a title.
            if (title != null && !title.equals(""))
            {
                builder.setTitle(title);
            }
            builder.setMessage(message);
            // The neutral label goes on the positive button; with a null listener, tapping it just
            // dismisses the dialog.
            builder.setPositiveButton(neutral, listener);
            builder.show();
        }
    }

    public void dialog(Context context, @Nullable @StringRes Integer title, @StringRes int message, String neutral, DialogInterface.OnClickListener listener)
    {
        if (context != null && !((Activity) context).isFinishing())
        {
            dialog(context, title == null ? null : context.getText(title).toString(), context.getText(message).toString(), neutral, listener);
        }
    }

    public void dialog(Context context, @Nullable @StringRes Integer title, @StringRes int message)
    {
        if (context != null && !((Activity) context).isFinishing())
        {
            // Uses the app's neutral_button text and no listener, so tapping only closes the
            // dialog.
            dialog(context, title == null ? null : context.getText(title).toString(), context.getText(message).toString(), context.getText(R.string.neutral_button).toString(), null);
        }
    }
}
