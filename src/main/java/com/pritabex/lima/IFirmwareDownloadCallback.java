/*
 * Streams a firmware download from the service process back to the app as a series of binder calls
 * on a callback the app created. The app subclasses Stub and passes it along with
 * fimewareDownloadRemote. The service side wraps that binder with asInterface and calls the proxy
 * methods, each of which writes its arguments into a Parcel and blocks until the app's stub has
 * run the matching method. Because every call is two-way, a slow chunk handler in the app holds up
 * the sender until it returns. Proxy and stub must agree on codes and argument order, and the one
 * boolean travels as an int.
 */
package com.pritabex.lima;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for a firmware download made by the service: start with the length, each
 * chunk of bytes with the progress, the finish, and a cancel or error.
 */
public interface IFirmwareDownloadCallback extends IInterface {
    /**
     * fileLength is an int, so a length above Integer.MAX_VALUE bytes cannot be expressed.
     */
    void onStartFirmwareDownloadRemoteHttp(int fileLength) throws RemoteException;

    /**
     * The whole buf array is marshalled however small len is: a 4096-byte buffer with len 100
     * still copies 4096 bytes into the Parcel, and the receiver gets a new array of that size,
     * while len travels as a separate int.
     */
    void onFirmwareDownloadRemoteHttp(byte[] buf, int len, int progress, int fileLength) throws RemoteException;

    void onFinshFirmwareDownloadRemoteHttp() throws RemoteException;

    /**
     * loop is sent as 1 or 0 and read back with any non-zero int meaning true.
     */
    void onCancelFirmwareDownloadRemoteHttp(boolean loop) throws RemoteException;

    public abstract static class Stub extends Binder implements IFirmwareDownloadCallback {
        /**
         * Codes must match between the proxy that writes them and the stub that switches on them.
         */
        static final int TRANSACTION_onStartFirmwareDownloadRemoteHttp = 1;
        static final int TRANSACTION_onFirmwareDownloadRemoteHttp = 2;
        static final int TRANSACTION_onFinshFirmwareDownloadRemoteHttp = 3;
        static final int TRANSACTION_onCancelFirmwareDownloadRemoteHttp = 4;
        private static final String DESCRIPTOR = "com.pritabex.lima.IFirmwareDownloadCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IFirmwareDownloadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A local binder yields the stub, so chunk arrays are passed by reference with no
                // copy; only a remote binder gets a proxy.
                return (IFirmwareDownloadCallback) (iin != null && iin instanceof IFirmwareDownloadCallback ? (IFirmwareDownloadCallback) iin : new FirmwareDownloadProxy(obj));
            }
        }

        public static IFirmwareDownloadCallback getDefaultImpl() {
            return FirmwareDownloadProxy.sDefaultImpl;
        }

        /**
         * Once only: a null impl returns false, and a second call throws IllegalStateException.
         */
        public static boolean setDefaultImpl(IFirmwareDownloadCallback impl) {
            if (FirmwareDownloadProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                FirmwareDownloadProxy.sDefaultImpl = impl;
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
                case TRANSACTION_onStartFirmwareDownloadRemoteHttp: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the single int written by the proxy's
                    // onStartFirmwareDownloadRemoteHttp.
                    this.onStartFirmwareDownloadRemoteHttp(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFirmwareDownloadRemoteHttp: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the proxy's write order: bytes, length, progress, file length.
                    byte[] buf = data.createByteArray();
                    // The three ints must be read after the array; reading them first would take
                    // the array's length prefix as len.
                    int len = data.readInt();
                    int progress = data.readInt();
                    int fileLength = data.readInt();
                    this.onFirmwareDownloadRemoteHttp(buf, len, progress, fileLength);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinshFirmwareDownloadRemoteHttp: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onFinshFirmwareDownloadRemoteHttp();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCancelFirmwareDownloadRemoteHttp: {
                    data.enforceInterface(DESCRIPTOR);
                    // Decodes the 1 or 0 the proxy writes; any non-zero value counts as true.
                    this.onCancelFirmwareDownloadRemoteHttp(0 != data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder; a false result makes the sending proxy try its
                    // default.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class FirmwareDownloadProxy implements IFirmwareDownloadCallback {
            /**
             * Process-wide fallback shared by every proxy of this interface; set only by
             * Stub.setDefaultImpl.
             */
            public static IFirmwareDownloadCallback sDefaultImpl;
            /**
             * Binder of the app's stub in the other process; every callback is a transact on it.
             */
            private IBinder mRemote;

            FirmwareDownloadProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onStartFirmwareDownloadRemoteHttp(int fileLength) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(fileLength);
                    if (!this.mRemote.transact(TRANSACTION_onStartFirmwareDownloadRemoteHttp, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStartFirmwareDownloadRemoteHttp(fileLength);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onFirmwareDownloadRemoteHttp(byte[] buf, int len, int progress, int fileLength) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeByteArray writes the length and then every byte; for a null buf it
                    // writes -1, and createByteArray on the other side returns null.
                    _data.writeByteArray(buf);
                    _data.writeInt(len);
                    _data.writeInt(progress);
                    _data.writeInt(fileLength);
                    // Blocks the sending thread until the app's stub returns from handling the
                    // chunk; the fallback, if used, gets the same array object, not a copy.
                    if (!this.mRemote.transact(TRANSACTION_onFirmwareDownloadRemoteHttp, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onFirmwareDownloadRemoteHttp(buf, len, progress, fileLength);
                        return;
                    }

                    _reply.readException();
                } finally {
                    // Recycled in the finally block, so every chunk returns both parcels to the
                    // pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onFinshFirmwareDownloadRemoteHttp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_onFinshFirmwareDownloadRemoteHttp, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onFinshFirmwareDownloadRemoteHttp();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onCancelFirmwareDownloadRemoteHttp(boolean loop) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag is written as the int 1 or 0, and the stub decodes it the same way.
                    _data.writeInt(loop ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_onCancelFirmwareDownloadRemoteHttp, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCancelFirmwareDownloadRemoteHttp(loop);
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
     * No-op implementation; asBinder returns null.
     */
    class Default implements IFirmwareDownloadCallback {
        @Override
        public void onStartFirmwareDownloadRemoteHttp(int fileLength) throws RemoteException {
        }

        @Override
        public void onFirmwareDownloadRemoteHttp(byte[] buf, int len, int progress, int fileLength) throws RemoteException {
        }

        @Override
        public void onFinshFirmwareDownloadRemoteHttp() throws RemoteException {
        }

        @Override
        public void onCancelFirmwareDownloadRemoteHttp(boolean loop) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // Null because no binder backs this object.
            return null;
        }
    }
}
