/*
 * Declares a binder interface with five calls, for pin lock start and stop and for analytics
 * events, plus the classes that carry those calls across processes. Proxy, on the calling side,
 * writes the interface token and then each argument into a Parcel in a fixed order. It sends the
 * Parcel with that method's transaction code and rethrows any exception the reply carries. Stub,
 * on the receiving side, checks the token in onTransact, reads the arguments back in the same
 * order, calls the matching abstract method and writes an empty success reply. asInterface returns
 * the local object when the binder lives in the same process, and a Proxy otherwise.
 */
package com.evernote.markup.appservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMarkupEvernoteAppService extends IInterface {
    /**
     * Sent first by every Proxy call and checked by enforceInterface in Stub, so both sides must
     * use the identical string. It is also the key that attachInterface and queryLocalInterface
     * use.
     */
    String DESCRIPTOR = "com.evernote.markup.appservice.IMarkupEvernoteAppService";

    /**
     * Default implementation that does nothing.
     */
    class Default implements IMarkupEvernoteAppService {
        /**
         * Has no binder, and every method of Default does nothing, which suits it for use as the
         * fallback passed to setDefaultImpl.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void pinLockOnStart(String sourceForAnalytics) throws RemoteException {
        }

        @Override
        public void pinLockOnStop(String sourceForAnalytics) throws RemoteException {
        }

        @Override
        public void trackEvent(String eventCategory, String eventAction, String appName, long value) throws RemoteException {
        }

        @Override
        public void trackDataWarehouseEvent(String eventName, String val1, String val2) throws RemoteException {
        }

        @Override
        public void trackPageView(String pageName) throws RemoteException {
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    @SuppressWarnings("unused")
    abstract class Stub extends Binder implements IMarkupEvernoteAppService {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface called in the same process
            // returns it directly instead of building a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.evernote.markup.appservice.IMarkupEvernoteAppService interface,
         * generating a proxy if needed.
         */
        public static IMarkupEvernoteAppService asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            // Same-process case: calls go straight to the object, with no parceling.
            if (((iin != null) && (iin instanceof IMarkupEvernoteAppService))) {
                return ((IMarkupEvernoteAppService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the descriptor query without checking an interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_pinLockOnStart: {
                    // Throws SecurityException if the sender's token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.pinLockOnStart(_arg0);
                    // Marks the reply as carrying no exception; Proxy checks this with
                    // readException.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pinLockOnStop: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.pinLockOnStop(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Arguments are read in exactly the order Proxy.trackEvent writes them: three
                    // Strings, then a long. Reordering either side shifts every value.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    long _arg3;
                    _arg3 = data.readLong();
                    this.trackEvent(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackDataWarehouseEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.trackDataWarehouseEvent(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackPageView: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.trackPageView(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder, which returns false for codes it does not handle.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position, so trackEvent is
         * FIRST_CALL_TRANSACTION + 2. Both processes must agree on these numbers.
         */
        public static final int TRANSACTION_pinLockOnStart = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_pinLockOnStop = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_trackEvent = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_trackDataWarehouseEvent = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_trackPageView = (IBinder.FIRST_CALL_TRANSACTION + 4);

        /**
         * Set the default implementation for IMarkupEvernoteAppService; may only be set once.
         */
        public static boolean setDefaultImpl(IMarkupEvernoteAppService impl) {
            // A second non-null registration throws, but a null argument registers nothing and
            // returns false. For example, setDefaultImpl(null) gives false, setDefaultImpl(a)
            // gives true, and a later setDefaultImpl(b) throws IllegalStateException.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }


        /**
         * Retrieve the default implementation for IMarkupEvernoteAppService.
         */
        public static IMarkupEvernoteAppService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Turns each method call into a synchronous transaction on the wrapped remote binder.
         */
        public static class Proxy implements IMarkupEvernoteAppService {
            public IBinder mRemote;
            /**
             * Static, so one fallback serves every Proxy; it is used only when transact returns
             * false.
             */
            public static IMarkupEvernoteAppService sDefaultImpl;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void pinLockOnStart(String sourceForAnalytics) throws RemoteException {
                // Both parcels come from the shared pool and are returned in the finally block, on
                // the fallback path too.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because Stub's enforceInterface reads it before any
                    // argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sourceForAnalytics);
                    // Flag 0 makes the call synchronous: this thread waits for the remote
                    // onTransact to finish and fill the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_pinLockOnStart, _data, _reply, 0);
                    // false means the remote side did not handle the code. With a default
                    // implementation set, the call is redirected there and the reply is not read.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().pinLockOnStart(sourceForAnalytics);
                        return;
                    }
                    // Rethrows an exception the remote side recorded in the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pinLockOnStop(String sourceForAnalytics) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sourceForAnalytics);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_pinLockOnStop, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().pinLockOnStop(sourceForAnalytics);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void trackEvent(String eventCategory, String eventAction, String appName, long value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventCategory);
                    _data.writeString(eventAction);
                    _data.writeString(appName);
                    // The long goes last, matching the readLong that follows the three strings in
                    // Stub.
                    _data.writeLong(value);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_trackEvent, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().trackEvent(eventCategory, eventAction, appName, value);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void trackDataWarehouseEvent(String eventName, String val1, String val2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventName);
                    _data.writeString(val1);
                    _data.writeString(val2);
                    // Same pattern as pinLockOnStart, with three String arguments and code
                    // TRANSACTION_trackDataWarehouseEvent.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_trackDataWarehouseEvent, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().trackDataWarehouseEvent(eventName, val1, val2);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void trackPageView(String pageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pageName);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_trackPageView, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().trackPageView(pageName);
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
     * Implemented by Stub subclasses to act on calls, and by Proxy to send them.
     */
    void pinLockOnStart(java.lang.String sourceForAnalytics) throws android.os.RemoteException;

    void pinLockOnStop(java.lang.String sourceForAnalytics) throws android.os.RemoteException;

    /**
     * value travels as a 64-bit long, so it is not narrowed on either side.
     */
    void trackEvent(java.lang.String eventCategory, java.lang.String eventAction, java.lang.String appName, long value) throws android.os.RemoteException;

    void trackDataWarehouseEvent(java.lang.String eventName, java.lang.String val1, java.lang.String val2) throws android.os.RemoteException;

    void trackPageView(java.lang.String pageName) throws android.os.RemoteException;
}
