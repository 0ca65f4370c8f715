/*
 * Binder interface through which other components call the ad-block service. The Stub subclass
 * runs on the service side and turns incoming transactions into calls on its own methods. The
 * nested Proxy runs on the caller side and turns each call into a transaction. asInterface returns
 * the Stub itself when the binder lives in the caller's process and a Proxy otherwise. For every
 * method the Proxy writes the token and arguments in the order onTransact reads them, and reads
 * the reply in the order onTransact writes it, so both sides must change together.
 */
package com.syderex.browser.service;

public interface IAdBlockService extends android.os.IInterface {
    /**
     * Written as the interface token by every Proxy call and checked by onTransact. It is also the
     * key that attachInterface and queryLocalInterface use to find a local Stub.
     */
    public static final java.lang.String DESCRIPTOR = "com.syderex.browser.service.IAdBlockService";

    public void killProcess() throws android.os.RemoteException;
    public boolean isBlocked(java.lang.String url, java.lang.String referrer) throws android.os.RemoteException;
    public boolean isUrlBlocked(java.lang.String url) throws android.os.RemoteException;
    public java.lang.String getRuleByUrl(java.lang.String url) throws android.os.RemoteException;
    public void updateRuleFile(java.lang.String rulename) throws android.os.RemoteException;

    /**
     * Default implementation that does nothing.
     */
    class Default implements IAdBlockService {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public void killProcess() throws android.os.RemoteException {
        }

        @Override
        public boolean isBlocked(java.lang.String url, java.lang.String referrer) throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean isUrlBlocked(java.lang.String url) throws android.os.RemoteException {
            return false;
        }

        @Override
        public java.lang.String getRuleByUrl(java.lang.String url) throws android.os.RemoteException {
            // Returns null, whereas AdBlockService's implementation returns an empty string for a
            // null URL or on error.
            return null;
        }

        @Override
        public void updateRuleFile(java.lang.String rulename) throws android.os.RemoteException {
        }
    }

    public static abstract class Stub extends android.os.Binder implements IAdBlockService {

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface return it directly, so
         * callers in the same process skip parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAdBlockService interface,
         * generating a proxy if needed.
         */
        public static IAdBlockService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder belongs to a Stub in this process, so calls go
            // straight to it; otherwise the Proxy sends each call through transact.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAdBlockService))) {
                return ((IAdBlockService) iin);
            }
            return new IAdBlockService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // enforceInterface checks the token written by writeInterfaceToken and throws
            // SecurityException on a mismatch. Codes outside the call range, such as
            // INTERFACE_TRANSACTION, carry no token and are not checked.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isBlocked: {
                    // Arguments are read in the order Proxy.isBlocked wrote them: url, then
                    // referrer.
                    java.lang.String url = data.readString();
                    java.lang.String referrer = data.readString();
                    boolean _result = this.isBlocked(url, referrer);
                    // writeNoException puts the marker that the caller's readException expects
                    // before any result; the boolean then travels as int 1 or 0.
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getRuleByUrl: {
                    java.lang.String url = data.readString();
                    java.lang.String _result = this.getRuleByUrl(url);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isUrlBlocked: {
                    java.lang.String url = data.readString();
                    boolean _result = this.isUrlBlocked(url);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_updateRuleFile: {
                    java.lang.String rulename = data.readString();
                    this.updateRuleFile(rulename);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_killProcess: {
                    this.killProcess();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION. Proxy sends these same constants and
         * onTransact switches on them, so renumbering one side alone would route calls to the
         * wrong method.
         */
        static final int TRANSACTION_isBlocked = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getRuleByUrl = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isUrlBlocked = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_updateRuleFile = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_killProcess = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;

        /**
         * Caller-side implementation holding the remote binder. Each method obtains two parcels
         * and sends one transaction. It recycles both parcels in finally, even when transact or
         * readException throws.
         */
        private static class Proxy implements IAdBlockService {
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
            public void killProcess() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call that blocks until the service replies.
                    mRemote.transact(Stub.TRANSACTION_killProcess, _data, _reply, 0);
                    // readException rethrows here any exception the service side recorded in the
                    // reply; after writeNoException it just moves past the marker.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isBlocked(java.lang.String url, java.lang.String referrer) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeString(referrer);
                    mRemote.transact(Stub.TRANSACTION_isBlocked, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int counts as true, matching the 1 or 0 that onTransact writes.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isUrlBlocked(java.lang.String url) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_isUrlBlocked, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getRuleByUrl(java.lang.String url) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_getRuleByUrl, _data, _reply, 0);
                    _reply.readException();
                    // The string may be null, because onTransact writes the service's result
                    // unchanged and the service passes on whatever getRule returned.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void updateRuleFile(java.lang.String rulename) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(rulename);
                    // Has no return value, yet still waits for the reply so that an exception from
                    // the service side is rethrown here.
                    mRemote.transact(Stub.TRANSACTION_updateRuleFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
