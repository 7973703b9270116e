/*
 * Lets the service process hand a request URL and its result map back to the app through a binder
 * the app created. The app subclasses Stub and passes it as the callback argument. The service
 * side wraps the received binder with asInterface and gets a proxy, and each
 * onDeviceDataInfoRemoteHttp call on that proxy marshals the URL and map and blocks until the
 * app's stub has run. setDefaultImpl installs a once-only fallback for a peer that does not handle
 * the code.
 */
package com.pritabex.lima;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder callback that delivers the result map of a non-blocking JSON request with its URL.
 */
public interface IDeviceDataInfoServiceCallback extends IInterface {
    /**
     * The URL comes back with the map, so one callback passed to several requests can tell their
     * results apart; result may be null, since writeMap and readHashMap carry null through.
     */
    void onDeviceDataInfoRemoteHttp(String url, Map result) throws RemoteException;

    public abstract static class Stub extends Binder implements IDeviceDataInfoServiceCallback {
        static final int TRANSACTION_onDeviceDataInfoRemoteHttp = 1;
        private static final String DESCRIPTOR = "com.pritabex.lima.IDeviceDataInfoServiceCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceDataInfoServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A same-process binder yields the stub itself, so a local caller invokes the
                // callback directly with the original map object and no Parcel copy.
                return (IDeviceDataInfoServiceCallback) (iin != null && iin instanceof IDeviceDataInfoServiceCallback ? (IDeviceDataInfoServiceCallback) iin : new DeviceDataInfoServiceCallbackProxy(obj));
            }
        }

        public static IDeviceDataInfoServiceCallback getDefaultImpl() {
            return DeviceDataInfoServiceCallbackProxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IDeviceDataInfoServiceCallback impl) {
            // Once only: a null impl returns false, and a second setting throws
            // IllegalStateException.
            if (DeviceDataInfoServiceCallbackProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                DeviceDataInfoServiceCallbackProxy.sDefaultImpl = impl;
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
                case TRANSACTION_onDeviceDataInfoRemoteHttp: {
                    data.enforceInterface(DESCRIPTOR);
                    // The URL comes first, then the map, in the order the proxy writes them.
                    String url = data.readString();
                    // Resolves the map's contents with the class loader of the concrete stub
                    // subclass, so the app's own classes inside the map can be rebuilt.
                    Map result = data.readHashMap(getClass().getClassLoader());
                    this.onDeviceDataInfoRemoteHttp(url, result);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder; a false return there is what makes the sending
                    // proxy fall back to its default.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class DeviceDataInfoServiceCallbackProxy implements IDeviceDataInfoServiceCallback {
            public static IDeviceDataInfoServiceCallback sDefaultImpl;
            private IBinder mRemote;

            DeviceDataInfoServiceCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onDeviceDataInfoRemoteHttp(String url, Map result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeMap(result);
                    // Two-way call: the service thread that sends the result waits until the app's
                    // stub has returned.
                    if (!this.mRemote.transact(TRANSACTION_onDeviceDataInfoRemoteHttp, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDeviceDataInfoRemoteHttp(url, result);
                        return;
                    }

                    _reply.readException();
                } finally {
                    // Recycled in the finally block, so both pooled parcels go back even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation; asBinder returns null.
     */
    class Default implements IDeviceDataInfoServiceCallback {
        @Override
        public void onDeviceDataInfoRemoteHttp(String url, Map result) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
