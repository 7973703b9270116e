/*
 * Sends download progress, completion and error notices to a callback over Binder. Stub receives
 * them: onTransact checks the interface token and then dispatches on codes 1 to 3 to the three
 * methods, reading two ints for progress. ManualDownloadServiceProxy sends them: each method
 * writes the token and any arguments, makes a blocking transact and then checks the reply for a
 * remote exception. A static fallback, settable once, handles calls whose transact returns false.
 */
package com.pritabex.lima;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IManualDownloadServiceCallback extends IInterface {
    void onManualDownloadProgressRemote(int downLoadSize, int totalSize) throws RemoteException;

    void onManualDownloadCompleteRemote() throws RemoteException;

    void onManualDownloadErrorRemote() throws RemoteException;

    public abstract static class Stub extends Binder implements IManualDownloadServiceCallback {
        /**
         * Each code must match between the proxy that sends it and the case in onTransact that
         * dispatches it.
         */
        static final int TRANSACTION_onManualDownloadProgressRemote = 1;
        static final int TRANSACTION_onManualDownloadCompleteRemote = 2;
        static final int TRANSACTION_onManualDownloadErrorRemote = 3;
        private static final String DESCRIPTOR = "com.pritabex.lima.IManualDownloadServiceCallback";

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface hand in-process callers this object
            // itself instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object if one is registered in this
         * process; otherwise it returns a new proxy.
         */
        public static IManualDownloadServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (IManualDownloadServiceCallback) (iin != null && iin instanceof IManualDownloadServiceCallback ? (IManualDownloadServiceCallback) iin : new ManualDownloadServiceProxy(obj));
            }
        }

        public static IManualDownloadServiceCallback getDefaultImpl() {
            return ManualDownloadServiceProxy.sDefaultImpl;
        }

        /**
         * This can succeed only once: any call after a successful one throws, and a null argument
         * returns false without setting anything.
         */
        public static boolean setDefaultImpl(IManualDownloadServiceCallback impl) {
            if (ManualDownloadServiceProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                ManualDownloadServiceProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onManualDownloadProgressRemote: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first int read becomes
                    // downLoadSize and the second totalSize, the same order the proxy writes them.
                    // For example, a proxy call with 512 and 2048 arrives as 512 of 2048.
                    this.onManualDownloadProgressRemote(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onManualDownloadCompleteRemote: {
                    data.enforceInterface(DESCRIPTOR);
                    // No payload follows the token; the code alone tells completion apart from an
                    // error.
                    this.onManualDownloadCompleteRemote();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onManualDownloadErrorRemote: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onManualDownloadErrorRemote();
                    reply.writeNoException();
                    return true;
                }
                // Answers a descriptor query with the descriptor string, without checking a token
                // and without a no-exception header.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    // Any other code goes to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class ManualDownloadServiceProxy implements IManualDownloadServiceCallback {
            /**
             * Static and shared by every proxy; Stub's getDefaultImpl and setDefaultImpl read and
             * write it.
             */
            public static IManualDownloadServiceCallback sDefaultImpl;
            private IBinder mRemote;

            ManualDownloadServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onManualDownloadProgressRemote(int mReceivedLength, int mTotalLength) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mReceivedLength);
                    _data.writeInt(mTotalLength);
                    // The fallback is used only when transact returns false and a fallback exists;
                    // in every other case the reply is checked.
                    if (!this.mRemote.transact(TRANSACTION_onManualDownloadProgressRemote, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onManualDownloadProgressRemote(mReceivedLength, mTotalLength);
                        return;
                    }

                    // Rethrows an exception the remote side wrote into the reply. A reply that
                    // starts with writeNoException passes.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including the early return.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onManualDownloadCompleteRemote() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the token. Like the error call, it differs only by its code.
                    if (!this.mRemote.transact(TRANSACTION_onManualDownloadCompleteRemote, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onManualDownloadCompleteRemote();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onManualDownloadErrorRemote() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_onManualDownloadErrorRemote, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onManualDownloadErrorRemote();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation with a null binder, so it can be a fallback that ignores every notice.
     */
    class Default implements IManualDownloadServiceCallback {
        @Override
        public void onManualDownloadProgressRemote(int downLoadSize, int totalSize) throws RemoteException {
        }

        @Override
        public void onManualDownloadCompleteRemote() throws RemoteException {
        }

        @Override
        public void onManualDownloadErrorRemote() throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
