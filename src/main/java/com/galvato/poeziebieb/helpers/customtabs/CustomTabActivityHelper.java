package com.galvato.poeziebieb.helpers.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

/**
 * This is a helper class to manage the connection to the Custom Tabs Service.
 */
public class CustomTabActivityHelper implements ServiceConnectionCallback {
	private CustomTabsSession mCustomTabsSession;
	private CustomTabsClient mClient;
	private CustomTabsServiceConnection mConnection;
	private ConnectionCallback mConnectionCallback;

	/**
	 * Count of navigations started in the session from getSession. Only that session's callback
	 * increments it, and nothing here resets it.
	 */
	public Integer pagesOpened = 0;

	/**
	 * Opens the URL on a Custom Tab if possible. Otherwise falls back to the given fallback.
	 *
	 * @param activity    The host activity.
	 * @param customTabsIntent a CustomTabsIntent to be used if Custom Tabs is available.
	 * @param uri         the Uri to be opened.
	 * @param fallback    a CustomTabFallback to be used if Custom Tabs is not available.
	 */
	public static void openCustomTab(@NonNull Activity activity,
									 @NonNull CustomTabsIntent customTabsIntent, @NonNull Uri uri,
									 @Nullable CustomTabFallback fallback) {
		// Logs a "custom_privacy" analytics event for any URI containing privacypolicy.html. This
		// runs before the browser check, so the event is logged even if nothing opens.
		if (uri.toString().contains("privacypolicy.html")){
			FirebaseAnalytics.getInstance(activity).logEvent("custom_privacy", null);
		}
		String packageName = CustomTabsHelper.getPackageNameToUse(activity);

		//If we cant find a package name, it means there's no browser that supports
		//Chrome Custom Tabs installed. So, we use the fallback
		if (packageName == null) {
			// If no browser supports Custom Tabs and fallback is null, the URI is not opened at
			// all.
			if (fallback != null) {
				fallback.openUri(activity, uri);
			}
		} else {
			// Pins the intent to the chosen browser package so the URL launches there rather than
			// in another handler.
			customTabsIntent.intent.setPackage(packageName);
			customTabsIntent.launchUrl(activity, uri);
		}

	}

	/**
	 * Unbinds the Activity from the Custom Tabs Service.
	 * @param activity the activity that is connected to the service.
	 */
	public void unbindCustomTabsService(Activity activity) {
		// Returns early when never bound or already unbound, so repeated calls do nothing.
		if (mConnection == null) return;
		activity.unbindService(mConnection);
		// Clearing all three lets a later bind create a fresh connection and session.
		mClient = null;
		mCustomTabsSession = null;
		mConnection = null;
	}

	/**
	 * Creates or retrieves an exiting CustomTabsSession.
	 *
	 * @return a CustomTabsSession
	 */
	public CustomTabsSession getSession() {
		// Without a client, any cached session is dropped, so null is returned until the service
		// connects.
		if (mClient == null) {
			mCustomTabsSession = null;
		} else if (mCustomTabsSession == null) {
			mCustomTabsSession = mClient.newSession(new CustomTabsCallback() {
				@Override
				public void onNavigationEvent(int navigationEvent, Bundle extras) {
					Log.w("CustomTabs", "onNavigationEvent: Code = " + navigationEvent);
					// 1 is CustomTabsCallback.NAVIGATION_STARTED. Other events are only logged.
					if (navigationEvent == 1){
						pagesOpened++;
					}
				}
			});
		}
		return mCustomTabsSession;
	}

	/**
	 * Register a Callback to be called when connected or disconnected from the Custom Tabs Service.
	 * @param connectionCallback the callback to notify.
	 */
	public void setConnectionCallback(ConnectionCallback connectionCallback) {
		this.mConnectionCallback = connectionCallback;
	}

	/**
	 * Binds the Activity to the Custom Tabs Service.
	 * @param activity the activity to be binded to the service.
	 */
	public void bindCustomTabsService(Activity activity) {
		// mClient is set only once the service reports a connection.
		if (mClient != null) return;

		String packageName = CustomTabsHelper.getPackageNameToUse(activity);
		// With no supporting browser, nothing is bound and the connection callbacks never fire.
		if (packageName == null) return;

		// The connection holds this helper only weakly.
		mConnection = new ServiceConnection(this);
		CustomTabsClient.bindCustomTabsService(activity, packageName, mConnection);
	}

	/**
	 * Sets up the possibility of pre-loading a particular URL in the background.
	 * @param uri the only allowed Uri. Any other urls will not launch a Custom Tab successfully.
	 * @param extras Optional extra instructions.
	 * @param otherLikelyBundles Other possible URIs that the user may visit.
	 * @return true if call succeeded, false otherwise.
	 */
	public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
		// Returns false until onServiceConnected has supplied a client.
		if (mClient == null) return false;

		CustomTabsSession session = getSession();
		if (session == null) return false;

		return session.mayLaunchUrl(uri, extras, otherLikelyBundles);
	}

	@Override
	public void onServiceConnected(CustomTabsClient client) {
		mClient = client;
		// Warms up the browser process ahead of launches. 0 passes no flags.
		mClient.warmup(0L);
		if (mConnectionCallback != null) mConnectionCallback.onCustomTabsConnected();
	}

	@Override
	public void onServiceDisconnected() {
		// Dropping the session too makes getSession build a new one from the next client.
		mClient = null;
		mCustomTabsSession = null;
		if (mConnectionCallback != null) mConnectionCallback.onCustomTabsDisconnected();
	}

	public interface CustomTabFallback {
		void openUri(Activity activity, Uri uri);
	}

	public interface ConnectionCallback {
		/**
		 * Called when the service is connected.
		 */
		void onCustomTabsConnected();

		/**
		 * Called when the service is disconnected.
		 */
		void onCustomTabsDisconnected();
	}

}
