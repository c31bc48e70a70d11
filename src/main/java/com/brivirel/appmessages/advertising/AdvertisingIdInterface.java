/*
 * Client-side proxy that calls a remote advertising-identifier service over a raw binder without
 * generated stubs: every call writes the service's interface token, then transacts by code, with
 * code 1 returning the identifier string and code 2 sending a hint and returning the
 * limit-tracking flag. Each call obtains a request and a reply parcel and recycles both in
 * finally, so they are freed even when transact throws RemoteException or readException rethrows
 * an exception reported by the remote side.
 */
package com.brivirel.appmessages.advertising;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

final class AdvertisingIdInterface implements IInterface {

	private IBinder binder;

	public AdvertisingIdInterface(IBinder pBinder) {
		this.binder = pBinder;
	}

	public IBinder asBinder() {
		return this.binder;
	}

	public String getAdvertisingId() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		String token;
		try {
			data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
			this.binder.transact(1, data, reply, 0);
			reply.readException();
			token = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return token;
	}

	public boolean isLimitAdTrackingEnabled(boolean defaultHint) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		boolean bool;
		try {
			data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
			data.writeInt(defaultHint ? 1 : 0);
			this.binder.transact(2, data, reply, 0);
			reply.readException();
			// Any nonzero int from the reply counts as true.
			bool = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}

		return bool;
	}
}
