/*
 * Shows an HTML page from the app's assets, named by the inputFile intent extra, in a WebView
 * inside the drawer screen. setupInfo runs once views are bound. It finishes the activity when
 * there is no intent or no extras; otherwise it reads the asset into a string and loads it.
 */
package com.galvato.poeziebieb.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvato.vakantiebieb.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.webview_drawer)
public class WebViewActivityDrawer extends DrawerActivity {

    @Extra String inputFile;

    @ViewById WebView webView1;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @AfterViews
    void setupInfo() {
        if (getIntent() == null) {
            finish();
            return;
        }

        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        // Any exception here, such as an asset that cannot be opened, lands in the catch. It is
        // only printed, and the WebView stays empty.
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(getAssets().open(inputFile)));

            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) out.append(line).append('\n');
            reader.close();

            String infoHtml = out.toString();

            // Consume long clicks so no selection or context menu appears
            webView1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView1.setWebViewClient(new WebViewClient());
            webView1.getSettings().setJavaScriptEnabled(true);
            webView1.getSettings().setPluginState(WebSettings.PluginState.ON);
            // The asset base URL lets relative paths in the HTML resolve to files in the assets
            // folder.
            webView1.loadDataWithBaseURL("file:///android_asset/", infoHtml, "text/html", "UTF-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
