/*
 * Stand-in for the client stub interface of Google's APK expansion downloader library
 * (com.google.android.vending.expansion.downloader.IStub). A stand-in: only the members this
 * project uses.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub
{
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
