/*
 * Stand-in for the Play Store's in-app billing service interface (version 3), which the app would
 * get from the store's AIDL file. This stand-in holds only the calls IabHelper makes, and its Stub
 * serves an in-process Binder only (there is no proxy for another process).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder pBinder)
		{
			if ( pBinder == null )
			{
				return null;
			}
			IInterface tLocal = pBinder.queryLocalInterface(DESCRIPTOR);
			return tLocal instanceof IInAppBillingService ? (IInAppBillingService) tLocal : null;
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
