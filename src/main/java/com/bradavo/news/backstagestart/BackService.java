/*
 * An AIDL-style Binder interface that declares no calls of its own. Stub answers only the
 * interface-descriptor query and passes every other transaction code to Binder. asInterface
 * returns the local Stub when the IBinder lives in this process and otherwise wraps it in a Proxy.
 * BackServices hands an anonymous Stub back from onBind.
 */
package com.bradavo.news.backstagestart;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BackService extends IInterface {

    public static abstract class Stub extends Binder implements BackService {

        private static final String DESCRIPTOR = "com.bradavo.news.backstagestart.BackService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface finds the object only when attachInterface ran in this process
            // with the same DESCRIPTOR, so a same-process caller gets the Stub itself rather than
            // a Proxy.
            if (iInterface != null && (iInterface instanceof BackService)) {
                return ((BackService) iInterface);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    break;
            }
            // No other codes are defined, so everything except INTERFACE_TRANSACTION falls through
            // to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements BackService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
