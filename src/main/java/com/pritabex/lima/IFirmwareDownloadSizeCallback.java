/*
 * Carries one int download size across a Binder boundary to a callback. A receiver extends Stub,
 * whose constructor registers it under DESCRIPTOR. A caller turns an IBinder into the interface
 * with asInterface and gets either that same object, when in-process, or a
 * FirmwareDownloadSizeProxy. The proxy writes the token and the int into a Parcel and transacts
 * code 1, and the stub's onTransact reads them back and calls the implementation. All proxies
 * share a static fallback implementation that can be set once.
 */
package com.pritabex.lima;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFirmwareDownloadSizeCallback extends IInterface {
    void onFirmwareDownloadSizeRemoteHttp(int downLoadSize) throws RemoteException;

    public static abstract class Stub extends Binder implements IFirmwareDownloadSizeCallback {
        static final int TRANSACTION_onFirmwareDownloadSizeRemoteHttp = 1;
        private static final String DESCRIPTOR = "com.pritabex.lima.IFirmwareDownloadSizeCallback";

        /**
         * Attaching under DESCRIPTOR lets queryLocalInterface in asInterface find this object, so
         * in-process callers skip the proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when the descriptor matches one in
         * this process; otherwise it builds a new proxy on every call.
         */
        public static IFirmwareDownloadSizeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (IFirmwareDownloadSizeCallback) (iin != null && iin instanceof IFirmwareDownloadSizeCallback ? (IFirmwareDownloadSizeCallback) iin : new FirmwareDownloadSizeProxy(obj));
            }
        }

        public static IFirmwareDownloadSizeCallback getDefaultImpl() {
            return FirmwareDownloadSizeProxy.sDefaultImpl;
        }

        /**
         * This can succeed only once: a second call throws even with a null argument, while a null
         * first argument returns false and leaves the fallback unset.
         */
        public static boolean setDefaultImpl(IFirmwareDownloadSizeCallback impl) {
            if (FirmwareDownloadSizeProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                FirmwareDownloadSizeProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onFirmwareDownloadSizeRemoteHttp: {
                    // Fails the call unless the sender wrote this same descriptor as the interface
                    // token before the int.
                    data.enforceInterface(DESCRIPTOR);
                    this.onFirmwareDownloadSizeRemoteHttp(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class FirmwareDownloadSizeProxy implements IFirmwareDownloadSizeCallback {
            /**
             * Static, so one fallback serves every proxy of this interface.
             */
            public static IFirmwareDownloadSizeCallback sDefaultImpl;
            private IBinder mRemote;

            FirmwareDownloadSizeProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onFirmwareDownloadSizeRemoteHttp(int mTotal) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mTotal);
                    // Flags 0 make this a two-way call that waits for the reply. When the status
                    // is false and a fallback is set, the call goes to it instead of reading the
                    // reply.
                    boolean _status = this.mRemote.transact(TRANSACTION_onFirmwareDownloadSizeRemoteHttp, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        // Rethrows any exception the stub recorded in the reply. After
                        // writeNoException it returns normally.
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().onFirmwareDownloadSizeRemoteHttp(mTotal);
                        return;
                    }
                } finally {
                    // Parcels come from a shared pool, so both go back on every path, including
                    // the fallback return and any exception.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null.
     */
    class Default implements IFirmwareDownloadSizeCallback {
        @Override
        public void onFirmwareDownloadSizeRemoteHttp(int downLoadSize) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
