/*
 * Carries calls to the device-data service across processes through Android binder. A caller turns
 * an IBinder into this interface with Stub.asInterface. In another process it gets the proxy,
 * which writes the descriptor token, the URL and any callback binder into a Parcel and calls
 * transact with one of eight codes. On the service side, Stub.onTransact checks the token, reads
 * the arguments in the same order, calls the method the service implements, and writes back the
 * result map or just a no-exception marker. The void methods return nothing else, so the callback
 * passed with them is their only channel back to the caller.
 */
package com.pritabex.lima;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of DeviceDataInfoService, which runs in its own process on the cellular
 * network: JSON requests, firmware size and download, manual download and the safe version.
 */
public interface IDeviceDataInfoService extends IInterface {
    /**
     * Blocking request: the caller waits for the reply, which carries the map the service built
     * for this URL; a null map stays null through writeMap and readHashMap.
     */
    Map getDeviceDataInfoRemoteHttp(String url) throws RemoteException;

    /**
     * Also returns a map in the reply, and in addition passes the callback's binder so the service
     * can call into the caller's process; a null callback arrives as null on the service side.
     */
    Map getDeviceDataInfoRemoteHttpNB(String url, IDeviceDataInfoServiceCallback callback) throws RemoteException;

    void cancelFirmwareDownload() throws RemoteException;

    void cancelManualDownload() throws RemoteException;

    /**
     * Sends only the URL and the callback binder; whatever this call produces beyond the
     * no-exception marker can reach the caller only through the callback's methods.
     */
    void fimewareDownloadRemote(String url, IFirmwareDownloadCallback callback) throws RemoteException;

    void getFimewareDownloadSizeRemote(String url, IFirmwareDownloadSizeCallback callback) throws RemoteException;

    void getManualDownlaodInfoRemote(String url, IManualDownloadServiceCallback callback) throws RemoteException;

    void safeVersionRemote(String url, ISafeVersionServiceCallback callback) throws RemoteException;

    public abstract static class Stub extends Binder implements IDeviceDataInfoService {
        /**
         * Codes are shared by proxy and stub: both sides must map each number to the same method,
         * or a call runs the wrong handler or falls through to the default case.
         */
        static final int TRANSACTION_getDeviceDataInfoRemoteHttp = 1;
        static final int TRANSACTION_getDeviceDataInfoRemoteHttpNB = 2;
        static final int TRANSACTION_cancelFirmwareDownload = 3;
        static final int TRANSACTION_cancelManualDownload = 4;
        static final int TRANSACTION_fimewareDownloadRemote = 5;
        static final int TRANSACTION_getFimewareDownloadSizeRemote = 6;
        static final int TRANSACTION_getManualDownlaodInfoRemote = 7;
        static final int TRANSACTION_safeVersionRemote = 8;
        /**
         * Written as the token of every call and checked by enforceInterface; it also keys
         * queryLocalInterface, so it must be identical on both sides.
         */
        private static final String DESCRIPTOR = "com.pritabex.lima.IDeviceDataInfoService";

        public Stub() {
            // Registers this stub under the descriptor, so queryLocalInterface on its own binder
            // returns it and same-process callers of asInterface get the object itself with no
            // parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the stub itself when the binder lives in this process,
         * and otherwise a new proxy around it; every call with a remote binder makes a new proxy
         * object.
         */
        public static IDeviceDataInfoService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // The service lives in another process, so callers normally get the proxy.
                return (IDeviceDataInfoService) (iin != null && iin instanceof IDeviceDataInfoService ? (IDeviceDataInfoService) iin : new DeviceDataInfoServiceProxy(obj));
            }
        }

        public static IDeviceDataInfoService getDefaultImpl() {
            return DeviceDataInfoServiceProxy.sDefaultImpl;
        }

        /**
         * Sets the process-wide fallback at most once: a null impl leaves it unset and returns
         * false, and a call after a successful one throws IllegalStateException, even with the
         * same impl.
         */
        public static boolean setDefaultImpl(IDeviceDataInfoService impl) {
            if (DeviceDataInfoServiceProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                DeviceDataInfoServiceProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs for each incoming call. Every case checks the token first, reads the arguments in
         * exactly the order the proxy wrote them, calls the implementation, and only then writes
         * the no-exception marker that readException on the proxy side consumes.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getDeviceDataInfoRemoteHttp: {
                    // Throws SecurityException when the token is not this descriptor, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    Map _result = this.getDeviceDataInfoRemoteHttp(data.readString());
                    // The marker must come before the map, because the proxy calls readException
                    // before readHashMap.
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_getDeviceDataInfoRemoteHttpNB: {
                    data.enforceInterface(DESCRIPTOR);
                    // Each callback travels as a binder and is wrapped again on this side.
                    String url = data.readString();
                    IDeviceDataInfoServiceCallback callback = IDeviceDataInfoServiceCallback.Stub.asInterface(data.readStrongBinder());
                    Map _result = this.getDeviceDataInfoRemoteHttpNB(url, callback);
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_cancelFirmwareDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelFirmwareDownload();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelManualDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelManualDownload();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fimewareDownloadRemote: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    this.fimewareDownloadRemote(url, IFirmwareDownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFimewareDownloadSizeRemote: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    this.getFimewareDownloadSizeRemote(url, IFirmwareDownloadSizeCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getManualDownlaodInfoRemote: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    this.getManualDownlaodInfoRemote(url, IManualDownloadServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_safeVersionRemote: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    this.safeVersionRemote(url, ISafeVersionServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // Answers the descriptor query sent by IBinder.getInterfaceDescriptor; this
                // request carries no token, so there is no enforceInterface here.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which handles its own system codes and returns
                    // false for the rest; that false return is what makes the calling proxy try
                    // the default implementation.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class DeviceDataInfoServiceProxy implements IDeviceDataInfoService {
            /**
             * Fallback shared by every proxy of this interface in the process; it is set only
             * through Stub.setDefaultImpl.
             */
            public static IDeviceDataInfoService sDefaultImpl;
            /**
             * Binder of the service's stub in the other process; every transact goes through it.
             */
            private IBinder mRemote;

            DeviceDataInfoServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public Map getDeviceDataInfoRemoteHttp(String url) throws RemoteException {
                // Both parcels come from the pool and go back in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // Flags 0 makes this a two-way call that blocks until the service replies. A
                    // false return means the remote did not handle the code; only then, and only
                    // if a default is set, does the default answer instead. With no default set,
                    // the reply is read as usual.
                    if (!this.mRemote.transact(TRANSACTION_getDeviceDataInfoRemoteHttp, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceDataInfoRemoteHttp(url);
                    }

                    // Rethrows an exception the service side wrote into the reply; otherwise it
                    // consumes the no-exception marker so the map read starts at the right
                    // position.
                    _reply.readException();
                    // The proxy's class loader resolves any Parcelable or Serializable classes
                    // inside the map; map values must be types that Parcel can write.
                    return _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Map getDeviceDataInfoRemoteHttpNB(String url, IDeviceDataInfoServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // A null callback is sent as a null binder; a non-null one sends its stub,
                    // through which the service can call into this process.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_getDeviceDataInfoRemoteHttpNB, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceDataInfoRemoteHttpNB(url, callback);
                    }

                    _reply.readException();
                    return _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void cancelFirmwareDownload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Cancels carry only the token, and their reply holds nothing but the
                    // exception marker.
                    if (!this.mRemote.transact(TRANSACTION_cancelFirmwareDownload, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cancelFirmwareDownload();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void cancelManualDownload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_cancelManualDownload, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cancelManualDownload();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void fimewareDownloadRemote(String url, IFirmwareDownloadCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // The callback goes as a strong binder, so the service side holds a live
                    // reference to the caller's stub for as long as it keeps the wrapped callback.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_fimewareDownloadRemote, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().fimewareDownloadRemote(url, callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getFimewareDownloadSizeRemote(String url, IFirmwareDownloadSizeCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_getFimewareDownloadSizeRemote, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getFimewareDownloadSizeRemote(url, callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void getManualDownlaodInfoRemote(String url, IManualDownloadServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_getManualDownlaodInfoRemote, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getManualDownlaodInfoRemote(url, callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void safeVersionRemote(String url, ISafeVersionServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_safeVersionRemote, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().safeVersionRemote(url, callback);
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
     * No-op implementation; the two requests return null and asBinder returns null.
     */
    class Default implements IDeviceDataInfoService {
        /**
         * Returns null rather than an empty map, so a caller served by this default sees null.
         */
        @Override
        public Map getDeviceDataInfoRemoteHttp(String url) throws RemoteException {
            return null;
        }

        @Override
        public Map getDeviceDataInfoRemoteHttpNB(String url, IDeviceDataInfoServiceCallback callback) throws RemoteException {
            return null;
        }

        @Override
        public void cancelFirmwareDownload() throws RemoteException {
        }

        @Override
        public void cancelManualDownload() throws RemoteException {
        }

        @Override
        public void fimewareDownloadRemote(String url, IFirmwareDownloadCallback callback) throws RemoteException {
        }

        @Override
        public void getFimewareDownloadSizeRemote(String url, IFirmwareDownloadSizeCallback callback) throws RemoteException {
        }

        @Override
        public void getManualDownlaodInfoRemote(String url, IManualDownloadServiceCallback callback) throws RemoteException {
        }

        @Override
        public void safeVersionRemote(String url, ISafeVersionServiceCallback callback) throws RemoteException {
        }

        /**
         * Null because no binder backs this object; written with writeStrongBinder, it arrives on
         * the other side as null.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
