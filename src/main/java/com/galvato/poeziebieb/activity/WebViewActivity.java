/*
 * Sets up the toolbar and a WebView with JavaScript enabled, then loads raw HTML, a bundled asset
 * or a URL, depending on which extras were supplied.
 */
package com.galvato.poeziebieb.activity;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvato.vakantiebieb.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows one page: given HTML, an asset page (local) or a web address.
 */
@EActivity(R.layout.activity_webview)
public class WebViewActivity extends AppCompatActivity {

    @Extra
    boolean local;

    @Extra
    String inputFile;

    @Extra
    boolean disableControls;

    @Extra
    String htmlData;

    @ViewById
    Toolbar toolbar;

    @ViewById
    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    void setupPage() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // With disableControls set, the Up arrow is hidden and the toolbar offers no way out.
        getSupportActionBar().setDisplayHomeAsUpEnabled(!disableControls);

        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // htmlData takes precedence over inputFile; local only decides how inputFile is read.
        if (htmlData != null) {
            // The asset base lets relative links and images in the HTML resolve to files in the
            // app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "UTF-8", null);
        } else if (local) {
            webView.loadUrl("file:///android_asset/" + inputFile);
        } else {
            webView.loadUrl(inputFile);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
