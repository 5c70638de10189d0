/*
 * Defines a one-method binder contract, getBitmap, together with both ends of the call. A service
 * subclasses Stub and implements getBitmap; a client passes the IBinder it received to
 * Stub.asInterface and calls getBitmap on the result. Across processes, Proxy writes the interface
 * token and sends TRANSACTION_getBitmap. It then reads back an exception slot, a 0/1 presence flag
 * and the parcelled Bitmap, which Stub.onTransact writes in that order.
 */
package com.obnevio.ssologin;

/**
 * Binder interface (as generated from its AIDL) that hands a Bitmap across processes: the Bitmap does not
 * travel in the Intent itself, the receiver asks the binder for it.
 */
public interface ITransportBitmap extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.obnevio.ssologin.ITransportBitmap {
        /**
         * Both sides must use this same string: it is the token checked on each call and the key
         * asInterface uses to look up a local object.
         */
        private static final java.lang.String DESCRIPTOR = "com.obnevio.ssologin.ITransportBitmap";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.obnevio.ssologin.ITransportBitmap interface, generating a proxy if needed.
         */
        public static com.obnevio.ssologin.ITransportBitmap asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the Stub itself is found and returned, so calls run directly
            // without parcels.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof com.obnevio.ssologin.ITransportBitmap) {
                return (com.obnevio.ssologin.ITransportBitmap) iin;
            }
            // From another process, each call returns a new Proxy that holds only the binder.
            return new com.obnevio.ssologin.ITransportBitmap.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the same string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getBitmap: {
                    // Throws SecurityException when the caller's token differs, so a parcel meant
                    // for another interface is rejected.
                    data.enforceInterface(DESCRIPTOR);
                    android.graphics.Bitmap _result = this.getBitmap();
                    reply.writeNoException();
                    // A null Bitmap is sent as flag 0 with no body, and the proxy then returns
                    // null.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.obnevio.ssologin.ITransportBitmap {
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
            public android.graphics.Bitmap getBitmap() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.graphics.Bitmap _result;
                try {
                    // Must match the enforceInterface check in onTransact.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getBitmap, _data, _reply, 0);
                    // Rethrows an exception that the service reported in the reply, before any
                    // data is read.
                    _reply.readException();
                    // Reads the flag written by onTransact; a nonzero value means a Bitmap
                    // follows.
                    if (0 != _reply.readInt()) {
                        _result = android.graphics.Bitmap.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Both parcels go back to the pool even when transact or reading throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION. Client and service rely on the same
         * value, so any change must reach both sides together.
         */
        static final int TRANSACTION_getBitmap = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public android.graphics.Bitmap getBitmap() throws android.os.RemoteException;
}
