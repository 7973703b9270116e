/*
 * Passes a byte array and a boolean to a callback over Binder. Stub's onTransact checks the
 * interface token and dispatches code 1 to onSetSafeVersionRemoteHttp and code 2 to
 * onResultRemoteHttp. SafeVersionServiceProxy writes the same token and arguments, makes a
 * blocking transact and checks the reply for a remote exception. All proxies share a static
 * fallback, settable once, which is used when transact returns false. The descriptor is written
 * out as a literal in several places, and every copy must stay identical to DESCRIPTOR.
 */
package com.pritabex.lima;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISafeVersionServiceCallback extends IInterface {
    void onSetSafeVersionRemoteHttp(byte[] safeVersion) throws RemoteException;

    void onResultRemoteHttp(boolean isSafe) throws RemoteException;

    public abstract static class Stub extends Binder implements ISafeVersionServiceCallback {
        static final int TRANSACTION_onSetSafeVersionRemoteHttp = 1;
        static final int TRANSACTION_onResultRemoteHttp = 2;
        private static final String DESCRIPTOR = "com.pritabex.lima.ISafeVersionServiceCallback";

        public Stub() {
            // This literal must equal the token the proxy writes and the one onTransact enforces;
            // otherwise local lookup and token checks fail.
            this.attachInterface(this, "com.pritabex.lima.ISafeVersionServiceCallback");
        }

        /**
         * Returns null for a null binder and this same object for a matching local interface;
         * otherwise it wraps the binder in a new proxy.
         */
        public static ISafeVersionServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.pritabex.lima.ISafeVersionServiceCallback");
                return (ISafeVersionServiceCallback) (iin != null && iin instanceof ISafeVersionServiceCallback ? (ISafeVersionServiceCallback) iin : new SafeVersionServiceProxy(obj));
            }
        }

        public static ISafeVersionServiceCallback getDefaultImpl() {
            return SafeVersionServiceProxy.sDefaultImpl;
        }

        /**
         * Throws on any call once a fallback is set. A null argument returns false and leaves it
         * unset.
         */
        public static boolean setDefaultImpl(ISafeVersionServiceCallback impl) {
            if (SafeVersionServiceProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                SafeVersionServiceProxy.sDefaultImpl = impl;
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
                case 1: {
                    data.enforceInterface("com.pritabex.lima.ISafeVersionServiceCallback");
                    // createByteArray reads a length-prefixed array; a null array written with
                    // writeByteArray comes back as null.
                    this.onSetSafeVersionRemoteHttp(data.createByteArray());
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.pritabex.lima.ISafeVersionServiceCallback");
                    // Any nonzero int counts as true. The proxy writes 1 for true and 0 for false,
                    // so true round-trips as 1, and 0 != 1 gives true.
                    this.onResultRemoteHttp(0 != data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Replies with the descriptor string, without a token check and without a
                // no-exception header.
                case 1598968902: {
                    reply.writeString("com.pritabex.lima.ISafeVersionServiceCallback");
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class SafeVersionServiceProxy implements ISafeVersionServiceCallback {
            /**
             * Static, so every proxy of this interface shares one fallback.
             */
            public static ISafeVersionServiceCallback sDefaultImpl;
            private IBinder mRemote;

            SafeVersionServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return "com.pritabex.lima.ISafeVersionServiceCallback";
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onSetSafeVersionRemoteHttp(byte[] mReceivedLength) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.pritabex.lima.ISafeVersionServiceCallback");
                    // A null array is written as a length marker alone, which the stub reads back
                    // as null.
                    _data.writeByteArray(mReceivedLength);
                    // Code 1 must match case 1 in onTransact. A false result with a fallback set
                    // passes the same array to the fallback directly.
                    if (!this.mRemote.transact(1, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSetSafeVersionRemoteHttp(mReceivedLength);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onResultRemoteHttp(boolean isSafe) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.pritabex.lima.ISafeVersionServiceCallback");
                    // Encodes the boolean as 1 or 0 for the nonzero test in onTransact.
                    _data.writeInt(isSafe ? 1 : 0);
                    if (!this.mRemote.transact(2, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResultRemoteHttp(isSafe);
                        return;
                    }

                    // Rethrows an exception the stub recorded. A reply with no exception returns
                    // normally.
                    _reply.readException();
                } finally {
                    // Both pooled parcels are recycled whether the call returns, falls back or
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose asBinder is null, usable as a fallback that drops both calls.
     */
    class Default implements ISafeVersionServiceCallback {
        @Override
        public void onSetSafeVersionRemoteHttp(byte[] safeVersion) throws RemoteException {
        }

        @Override
        public void onResultRemoteHttp(boolean isSafe) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
