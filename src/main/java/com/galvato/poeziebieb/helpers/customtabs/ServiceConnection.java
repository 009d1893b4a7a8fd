/*
 * Forwards Custom Tabs service connect and disconnect events from the Android binding to a
 * ServiceConnectionCallback, passing the connected CustomTabsClient along. The callback is held
 * through a WeakReference, so this connection does not keep it reachable.
 */
package com.galvato.poeziebieb.helpers.customtabs;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class ServiceConnection extends CustomTabsServiceConnection {
	private WeakReference<ServiceConnectionCallback> mConnectionCallback;

	public ServiceConnection(ServiceConnectionCallback connectionCallback) {
		mConnectionCallback = new WeakReference<>(connectionCallback);
	}

	@Override
	public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
		// This is null once the callback has been garbage collected, and the event is then
		// dropped.
		ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
		if (connectionCallback != null) connectionCallback.onServiceConnected(customTabsClient);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
		if (connectionCallback != null) connectionCallback.onServiceDisconnected();
	}
}
