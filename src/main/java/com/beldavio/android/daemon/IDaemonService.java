/*
 * The interface of DaemonService, in the form the AIDL tool produces for:
 *   package com.beldavio.android.daemon;
 *   interface IDaemonService { void heartbeat(); void stop(); }
 */
package com.beldavio.android.daemon;

/**
 * Keeps DaemonService informed that the app is alive: heartbeat() is called every few seconds, and
 * stop() ends the watch before a deliberate quit.
 */
public interface IDaemonService extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.beldavio.android.daemon.IDaemonService {
        /**
         * The descriptor is the interface token. The proxy writes it first in every call and the
         * stub checks it with enforceInterface, so both ends must use this exact string.
         */
        private static final java.lang.String DESCRIPTOR = "com.beldavio.android.daemon.IDaemonService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in
            // asInterface finds it for in-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.beldavio.android.daemon.IDaemonService interface,
         * generating a proxy if needed.
         */
        public static com.beldavio.android.daemon.IDaemonService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process, the binder is the Stub itself and is returned without
            // marshalling. Otherwise a Proxy wraps the remote binder, and each method becomes a
            // transact.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.beldavio.android.daemon.IDaemonService))) {
                return ((com.beldavio.android.daemon.IDaemonService) iin);
            }
            return new com.beldavio.android.daemon.IDaemonService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // INTERFACE_TRANSACTION replies with the descriptor, so a client can ask which
                // interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_heartbeat: {
                    // enforceInterface refuses a parcel whose token differs from DESCRIPTOR before
                    // heartbeat runs.
                    data.enforceInterface(descriptor);
                    this.heartbeat();
                    // writeNoException marks the reply as successful. The proxy's readException
                    // reads this marker, and it rethrows any exception the stub wrote instead.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(descriptor);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not handled here go to Binder, which answers the system transactions
                    // and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.beldavio.android.daemon.IDaemonService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void heartbeat() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous: the caller blocks until the service's
                    // heartbeat has returned.
                    mRemote.transact(Stub.TRANSACTION_heartbeat, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * heartbeat uses FIRST_CALL_TRANSACTION and stop the next code. The stub's switch and the
         * proxy's transact calls must use the same values.
         */
        static final int TRANSACTION_heartbeat = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void heartbeat() throws android.os.RemoteException;

    public void stop() throws android.os.RemoteException;
}
