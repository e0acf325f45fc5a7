/*
 * Stand-in for Google Play services' GooglePlayServicesClient: a client's connection calls and
 * its two listener interfaces.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient
{
	void connect();

	void disconnect();

	boolean isConnected();

	boolean isConnecting();

	interface ConnectionCallbacks
	{
		void onConnected(Bundle pConnectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult pResult);
	}
}
