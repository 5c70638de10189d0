/*
 * Carries the camera's calls to the host application over Binder, written out by hand. Callers get
 * an instance from Stub.asInterface: the Stub subclass itself when it lives in the same process,
 * otherwise a Proxy that writes the interface token and the arguments into a Parcel, sends them
 * under a fixed transaction code and reads back an exception marker and the result.
 * Stub.onTransact reads the same values in the same order, calls the real method and writes the
 * reply. A process-wide default implementation, set once through setDefaultImpl, answers any call
 * whose code the remote side did not handle.
 */
package com.evernote.android.multishotcamera;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface through which the camera reads the host application's settings and sends its tracking
 * ({@link MagicCameraAppService}); the stub and the proxy must agree on the parcel layout.
 */
public interface IMagicCameraAppService extends IInterface {
   /**
    * Written first into every request by writeInterfaceToken and checked by enforceInterface
    * before any argument is read; a mismatch makes enforceInterface throw a SecurityException, so
    * both processes must use this exact value.
    */
   String DESCRIPTOR = "com.evernote.android.multishotcamera.IMagicCameraAppService";

   /**
    * Through a Proxy each call is a blocking round trip to the host and can throw RemoteException
    * when the host process is gone.
    */
   long getMaxNoteSize() throws RemoteException;
   int getPreferredResultTypeValue() throws RemoteException;
   int getServiceLevelValue() throws RemoteException;
   /**
    * May be null; the null travels as a 0 flag with no bundle after it.
    */
   Bundle getSmartTagNames() throws RemoteException;
   boolean hideLinkedIn() throws RemoteException;
   boolean isAutoCaptureEnabled() throws RemoteException;
   boolean isLinkedInSignedIn() throws RemoteException;
   boolean isLinkedInTrialActive() throws RemoteException;
   boolean isPdfCreationAllowed() throws RemoteException;
   boolean isSaveToGalleryEnabled() throws RemoteException;
   void pinLockOnStart(String name) throws RemoteException;
   void pinLockOnStop(String name) throws RemoteException;
   void setPreferredResultType(int resultTypeValue) throws RemoteException;
   boolean showIncentive() throws RemoteException;
   void trackDataWarehouseEvent(String category, String action, String label) throws RemoteException;
   void trackEvent(String category, String action, String label, long value) throws RemoteException;
   void trackPageView(String pageName) throws RemoteException;

   /**
    * An implementation extends Stub and supplies the interface methods; for calls from other
    * processes Binder runs onTransact on one of its own threads, so those methods are called off
    * the main thread.
    */
   public abstract static class Stub extends Binder implements IMagicCameraAppService {
      /**
       * The codes start at 1, Binder's FIRST_CALL_TRANSACTION, and both sides look calls up by
       * number, so changing a number breaks a peer still using the old one.
       */
      public static final int TRANSACTION_getMaxNoteSize = 1;
      public static final int TRANSACTION_getPreferredResultTypeValue = 2;
      public static final int TRANSACTION_getServiceLevelValue = 3;
      public static final int TRANSACTION_getSmartTagNames = 4;
      public static final int TRANSACTION_hideLinkedIn = 5;
      public static final int TRANSACTION_isAutoCaptureEnabled = 6;
      public static final int TRANSACTION_isLinkedInSignedIn = 7;
      public static final int TRANSACTION_isLinkedInTrialActive = 8;
      public static final int TRANSACTION_isPdfCreationAllowed = 9;
      public static final int TRANSACTION_isSaveToGalleryEnabled = 10;
      public static final int TRANSACTION_pinLockOnStart = 11;
      public static final int TRANSACTION_pinLockOnStop = 12;
      public static final int TRANSACTION_setPreferredResultType = 13;
      public static final int TRANSACTION_showIncentive = 14;
      public static final int TRANSACTION_trackDataWarehouseEvent = 15;
      public static final int TRANSACTION_trackEvent = 16;
      public static final int TRANSACTION_trackPageView = 17;

      /**
       * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in the same
       * process returns it and asInterface can skip the proxy.
       */
      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Returns the local object when the binder lives in this process, otherwise a proxy. A null
       * binder gives null.
       */
      public static IMagicCameraAppService asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         }
         // A binder from another process returns null here, so it is wrapped in a new Proxy on
         // every call.
         IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
         return localInterface instanceof IMagicCameraAppService ? (IMagicCameraAppService) localInterface : new IMagicCameraAppService.Stub.Proxy(binder);
      }

      /**
       * The default is kept in Proxy's static field, so it is shared by every proxy in the
       * process.
       */
      public static IMagicCameraAppService getDefaultImpl() {
         return IMagicCameraAppService.Stub.Proxy.sDefaultImpl;
      }

      public static boolean setDefaultImpl(IMagicCameraAppService impl) {
         // Only a non-null default counts as set: after setDefaultImpl(null), which returns false,
         // a later call with an object still succeeds; once an object is set, any further call
         // throws.
         if(IMagicCameraAppService.Stub.Proxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
         }
         if(impl != null) {
            IMagicCameraAppService.Stub.Proxy.sDefaultImpl = impl;
            return true;
         }
         return false;
      }

      /**
       * The stub is its own binder.
       */
      public IBinder asBinder() {
         return this;
      }

      /**
       * Handles one incoming request: every case checks the token first, reads the arguments in
       * the order the proxy wrote them, runs the local method, then writes writeNoException ahead
       * of any result, because the proxy calls readException before reading the result.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
            // Answers the platform's descriptor query with DESCRIPTOR; no token is checked for
            // this code.
            case INTERFACE_TRANSACTION:
               reply.writeString(DESCRIPTOR);
               return true;
            // Each case returns true to tell Binder the code was handled; only the default branch
            // can report otherwise.
            case TRANSACTION_getMaxNoteSize: {
               data.enforceInterface(DESCRIPTOR);
               long result = this.getMaxNoteSize();
               reply.writeNoException();
               reply.writeLong(result);
               return true;
            }
            case TRANSACTION_getPreferredResultTypeValue: {
               data.enforceInterface(DESCRIPTOR);
               int result = this.getPreferredResultTypeValue();
               reply.writeNoException();
               reply.writeInt(result);
               return true;
            }
            case TRANSACTION_getServiceLevelValue: {
               data.enforceInterface(DESCRIPTOR);
               int result = this.getServiceLevelValue();
               reply.writeNoException();
               reply.writeInt(result);
               return true;
            }
            case TRANSACTION_getSmartTagNames: {
               data.enforceInterface(DESCRIPTOR);
               Bundle result = this.getSmartTagNames();
               reply.writeNoException();
               // A leading int marks whether a bundle follows: 1 and then the bundle, or 0 alone
               // for null, matching the flag the proxy reads.
               if(result != null) {
                  reply.writeInt(1);
                  // PARCELABLE_WRITE_RETURN_VALUE marks the bundle as a return value written into
                  // a reply.
                  result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
               } else {
                  reply.writeInt(0);
               }
               return true;
            }
            case TRANSACTION_hideLinkedIn: {
               data.enforceInterface(DESCRIPTOR);
               boolean result = this.hideLinkedIn();
               reply.writeNoException();
               // Booleans travel as ints, 1 for true and 0 for false; the proxy treats any
               // non-zero int as true.
               reply.writeInt(result ? 1 : 0);
               return true;
            }
            case TRANSACTION_isAutoCaptureEnabled: {
               data.enforceInterface(DESCRIPTOR);
               boolean result = this.isAutoCaptureEnabled();
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            }
            case TRANSACTION_isLinkedInSignedIn: {
               data.enforceInterface(DESCRIPTOR);
               boolean result = this.isLinkedInSignedIn();
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            }
            case TRANSACTION_isLinkedInTrialActive: {
               data.enforceInterface(DESCRIPTOR);
               boolean result = this.isLinkedInTrialActive();
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            }
            case TRANSACTION_isPdfCreationAllowed: {
               data.enforceInterface(DESCRIPTOR);
               boolean result = this.isPdfCreationAllowed();
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            }
            case TRANSACTION_isSaveToGalleryEnabled: {
               data.enforceInterface(DESCRIPTOR);
               boolean result = this.isSaveToGalleryEnabled();
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            }
            case TRANSACTION_pinLockOnStart: {
               data.enforceInterface(DESCRIPTOR);
               // writeString and readString carry null as well, so a null name reaches
               // pinLockOnStart as null.
               String name = data.readString();
               this.pinLockOnStart(name);
               reply.writeNoException();
               // Void calls still write the no-exception marker so the proxy's readException has
               // something to read.
               return true;
            }
            case TRANSACTION_pinLockOnStop: {
               data.enforceInterface(DESCRIPTOR);
               String name = data.readString();
               this.pinLockOnStop(name);
               reply.writeNoException();
               return true;
            }
            case TRANSACTION_setPreferredResultType: {
               data.enforceInterface(DESCRIPTOR);
               // The int is passed on unchecked; which values are valid is up to the
               // implementation.
               int resultTypeValue = data.readInt();
               this.setPreferredResultType(resultTypeValue);
               reply.writeNoException();
               return true;
            }
            case TRANSACTION_showIncentive: {
               data.enforceInterface(DESCRIPTOR);
               boolean result = this.showIncentive();
               reply.writeNoException();
               reply.writeInt(result ? 1 : 0);
               return true;
            }
            case TRANSACTION_trackDataWarehouseEvent: {
               data.enforceInterface(DESCRIPTOR);
               // The three strings are read in the proxy's order, category, action, label;
               // swapping two on either side swaps the values silently.
               String category = data.readString();
               String action = data.readString();
               String label = data.readString();
               this.trackDataWarehouseEvent(category, action, label);
               reply.writeNoException();
               return true;
            }
            case TRANSACTION_trackEvent: {
               data.enforceInterface(DESCRIPTOR);
               String category = data.readString();
               String action = data.readString();
               String label = data.readString();
               // The long follows the three strings, as the proxy writes it last.
               long value = data.readLong();
               this.trackEvent(category, action, label, value);
               reply.writeNoException();
               return true;
            }
            case TRANSACTION_trackPageView: {
               data.enforceInterface(DESCRIPTOR);
               // The page name may be null and is passed on as is.
               String pageName = data.readString();
               this.trackPageView(pageName);
               reply.writeNoException();
               return true;
            }
            default:
               // Binder's own handling answers its built-in codes and returns false for any other,
               // which is what makes a proxy fall back to the default implementation.
               return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * Client side of the interface: each method obtains a request and a reply Parcel, writes the
       * token and arguments, makes a blocking transact with flags 0, then reads the exception
       * marker and the result, and recycles both parcels in finally.
       */
      public static class Proxy implements IMagicCameraAppService {
         /**
          * Shared by all proxies and read through Stub.getDefaultImpl; null until setDefaultImpl
          * is given an object.
          */
         public static IMagicCameraAppService sDefaultImpl;
         /**
          * The remote binder every call goes through; the shown code never replaces it.
          */
         private IBinder mRemote;

         public Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         /**
          * Returns the remote binder, not the proxy, so two proxies over the same binder give the
          * same asBinder.
          */
         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return DESCRIPTOR;
         }

         public long getMaxNoteSize() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // transact returns false when the remote side did not handle this code; only then,
               // and only with a default set, is the call answered locally; without a default the
               // reply is read as usual.
               if(!this.mRemote.transact(Stub.TRANSACTION_getMaxNoteSize, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  return IMagicCameraAppService.Stub.getDefaultImpl().getMaxNoteSize();
               }
               // readException rethrows an exception the remote side wrote into the reply instead
               // of the no-exception marker, so no result is read after it.
               reply.readException();
               // The long is read right after the marker, the same order the stub wrote them.
               return reply.readLong();
            } finally {
               // Recycling in finally returns both parcels to the pool on every path, including
               // the early return through the default and a thrown exception.
               reply.recycle();
               data.recycle();
            }
         }

         public int getPreferredResultTypeValue() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               if(!this.mRemote.transact(Stub.TRANSACTION_getPreferredResultTypeValue, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  return IMagicCameraAppService.Stub.getDefaultImpl().getPreferredResultTypeValue();
               }
               reply.readException();
               return reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public int getServiceLevelValue() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               if(!this.mRemote.transact(Stub.TRANSACTION_getServiceLevelValue, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  return IMagicCameraAppService.Stub.getDefaultImpl().getServiceLevelValue();
               }
               reply.readException();
               return reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * A bundle that comes back from another process is a new object read from the reply, not
          * the host's own instance.
          */
         public Bundle getSmartTagNames() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               if(!this.mRemote.transact(Stub.TRANSACTION_getSmartTagNames, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  return IMagicCameraAppService.Stub.getDefaultImpl().getSmartTagNames();
               }
               reply.readException();
               // The flag comes first: 0 means the host returned null; otherwise Bundle.CREATOR
               // reads the bundle the stub wrote after it.
               return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public boolean hideLinkedIn() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               if(!this.mRemote.transact(Stub.TRANSACTION_hideLinkedIn, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  return IMagicCameraAppService.Stub.getDefaultImpl().hideLinkedIn();
               }
               reply.readException();
               // Any non-zero int counts as true, matching the stub's 1 or 0.
               return reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public boolean isAutoCaptureEnabled() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               if(!this.mRemote.transact(Stub.TRANSACTION_isAutoCaptureEnabled, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  return IMagicCameraAppService.Stub.getDefaultImpl().isAutoCaptureEnabled();
               }
               reply.readException();
               return reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public boolean isLinkedInSignedIn() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               if(!this.mRemote.transact(Stub.TRANSACTION_isLinkedInSignedIn, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  return IMagicCameraAppService.Stub.getDefaultImpl().isLinkedInSignedIn();
               }
               reply.readException();
               return reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public boolean isLinkedInTrialActive() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               if(!this.mRemote.transact(Stub.TRANSACTION_isLinkedInTrialActive, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  return IMagicCameraAppService.Stub.getDefaultImpl().isLinkedInTrialActive();
               }
               reply.readException();
               return reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public boolean isPdfCreationAllowed() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               if(!this.mRemote.transact(Stub.TRANSACTION_isPdfCreationAllowed, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  return IMagicCameraAppService.Stub.getDefaultImpl().isPdfCreationAllowed();
               }
               reply.readException();
               return reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public boolean isSaveToGalleryEnabled() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               if(!this.mRemote.transact(Stub.TRANSACTION_isSaveToGalleryEnabled, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  return IMagicCameraAppService.Stub.getDefaultImpl().isSaveToGalleryEnabled();
               }
               reply.readException();
               return reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void pinLockOnStart(String name) throws RemoteException {
            Parcel data = Parcel.obtain();
            // The reply parcel is needed even for a call with no result, since the exception
            // marker still comes back in it.
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // The argument follows the token, the order the stub's readString expects.
               data.writeString(name);
               if(!this.mRemote.transact(Stub.TRANSACTION_pinLockOnStart, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  // The default receives the same argument, and the return right after skips
                  // readException on a reply the remote side never filled.
                  IMagicCameraAppService.Stub.getDefaultImpl().pinLockOnStart(name);
                  return;
               }
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void pinLockOnStop(String name) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeString(name);
               if(!this.mRemote.transact(Stub.TRANSACTION_pinLockOnStop, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  IMagicCameraAppService.Stub.getDefaultImpl().pinLockOnStop(name);
                  return;
               }
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void setPreferredResultType(int resultTypeValue) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Written with writeInt to match the stub's readInt; neither side checks the range.
               data.writeInt(resultTypeValue);
               if(!this.mRemote.transact(Stub.TRANSACTION_setPreferredResultType, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  IMagicCameraAppService.Stub.getDefaultImpl().setPreferredResultType(resultTypeValue);
                  return;
               }
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public boolean showIncentive() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               if(!this.mRemote.transact(Stub.TRANSACTION_showIncentive, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  return IMagicCameraAppService.Stub.getDefaultImpl().showIncentive();
               }
               reply.readException();
               return reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void trackDataWarehouseEvent(String category, String action, String label) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Category, action and label go in this order; the stub reads them in the same
               // order.
               data.writeString(category);
               data.writeString(action);
               data.writeString(label);
               // If the remote side does not handle this code and no default is set, the call goes
               // on to reply.readException() like a handled call.
               if(!this.mRemote.transact(Stub.TRANSACTION_trackDataWarehouseEvent, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  IMagicCameraAppService.Stub.getDefaultImpl().trackDataWarehouseEvent(category, action, label);
                  return;
               }
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         /**
          * Through a proxy the caller waits for the host to finish tracking, as the transact is
          * synchronous.
          */
         public void trackEvent(String category, String action, String label, long value) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeString(category);
               data.writeString(action);
               data.writeString(label);
               // The long comes after the three strings, as the stub's readLong comes last.
               data.writeLong(value);
               if(!this.mRemote.transact(Stub.TRANSACTION_trackEvent, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  IMagicCameraAppService.Stub.getDefaultImpl().trackEvent(category, action, label, value);
                  return;
               }
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void trackPageView(String pageName) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeString(pageName);
               if(!this.mRemote.transact(Stub.TRANSACTION_trackPageView, data, reply, 0) && IMagicCameraAppService.Stub.getDefaultImpl() != null) {
                  IMagicCameraAppService.Stub.getDefaultImpl().trackPageView(pageName);
                  return;
               }
               // A void call still reads the marker so a remote exception reaches the caller.
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }
      }
   }

   /**
    * Fallback that does nothing and answers with default values.
    */
   class Default implements IMagicCameraAppService {
      /**
       * Null because this object is not backed by any binder.
       */
      public IBinder asBinder() {
         return null;
      }

      public long getMaxNoteSize() throws RemoteException {
         return 0L;
      }

      public int getPreferredResultTypeValue() throws RemoteException {
         return 0;
      }

      public int getServiceLevelValue() throws RemoteException {
         return 0;
      }

      public Bundle getSmartTagNames() throws RemoteException {
         // Null here means the same as a 0 flag from the stub: no bundle.
         return null;
      }

      public boolean hideLinkedIn() throws RemoteException {
         return false;
      }

      public boolean isAutoCaptureEnabled() throws RemoteException {
         return false;
      }

      public boolean isLinkedInSignedIn() throws RemoteException {
         return false;
      }

      public boolean isLinkedInTrialActive() throws RemoteException {
         return false;
      }

      public boolean isPdfCreationAllowed() throws RemoteException {
         return false;
      }

      public boolean isSaveToGalleryEnabled() throws RemoteException {
         return false;
      }

      /**
       * Empty: with this default, pin lock start and stop calls the host did not handle have no
       * effect.
       */
      public void pinLockOnStart(String name) throws RemoteException {
      }

      public void pinLockOnStop(String name) throws RemoteException {
      }

      /**
       * Ignores the requested type, so getPreferredResultTypeValue on this object stays 0.
       */
      public void setPreferredResultType(int resultTypeValue) throws RemoteException {
      }

      public boolean showIncentive() throws RemoteException {
         return false;
      }

      public void trackDataWarehouseEvent(String category, String action, String label) throws RemoteException {
      }

      public void trackEvent(String category, String action, String label, long value) throws RemoteException {
      }

      /**
       * Tracking calls are dropped here.
       */
      public void trackPageView(String pageName) throws RemoteException {
      }
   }
}
