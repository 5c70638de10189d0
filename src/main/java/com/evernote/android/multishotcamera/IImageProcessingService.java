/*
 * Binder interface for one remote call, savePhotoNative, which takes two strings, a mode and two
 * flags and returns a boolean. Stub is the receiving side: onTransact unpacks the arguments, calls
 * the real implementation and writes a no-exception marker plus the result. Proxy is the calling
 * side and packs the same values in the same order. asInterface picks the local object when the
 * binder lives in this process and a Proxy otherwise.
 */
package com.evernote.android.multishotcamera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImageProcessingService extends IInterface {
   String DESCRIPTOR = "com.evernote.android.multishotcamera.IImageProcessingService";

   boolean savePhotoNative(String source, String target, int mode, boolean firstOption, boolean secondOption) throws RemoteException;

   public abstract static class Stub extends Binder implements IImageProcessingService {
      /**
       * Transaction code shared by Proxy and onTransact; both sides must agree on it.
       */
      public static final int TRANSACTION_savePhotoNative = 1;

      public Stub() {
         this.attachInterface(this, "com.evernote.android.multishotcamera.IImageProcessingService");
      }

      /**
       * Returns null for a null binder; a binder from the same process yields the Stub itself, so
       * calls skip marshalling.
       */
      public static IImageProcessingService asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.evernote.android.multishotcamera.IImageProcessingService");
            return localInterface != null && localInterface instanceof IImageProcessingService?(IImageProcessingService)localInterface:new IImageProcessingService.Stub.Proxy(binder);
         }
      }

      public static IImageProcessingService getDefaultImpl() {
         return IImageProcessingService.Stub.Proxy.sDefaultImpl;
      }

      /**
       * Accepts the first non-null impl and returns true; a null impl returns false and changes
       * nothing. Any call after a successful one throws IllegalStateException.
       */
      public static boolean setDefaultImpl(IImageProcessingService impl) {
         if(IImageProcessingService.Stub.Proxy.sDefaultImpl == null) {
            if(impl != null) {
               IImageProcessingService.Stub.Proxy.sDefaultImpl = impl;
               return true;
            }

            return false;
         } else {
            throw new IllegalStateException("setDefaultImpl() called twice");
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if(code != IBinder.INTERFACE_TRANSACTION) {
            if(code != TRANSACTION_savePhotoNative) {
               return super.onTransact(code, data, reply, flags);
            }

            // Rejects the parcel unless its token matches the descriptor, before any argument is
            // read. The reads that follow mirror Proxy's writes, and any non-zero int counts as
            // true.
            data.enforceInterface("com.evernote.android.multishotcamera.IImageProcessingService");
            String source = data.readString();
            String target = data.readString();
            int mode = data.readInt();
            boolean firstOption = data.readInt() != 0;
            boolean secondOption = data.readInt() != 0;

            boolean result = this.savePhotoNative(source, target, mode, firstOption, secondOption);
            // The no-exception marker must come before the result, because Proxy calls
            // readException before readInt.
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
         } else {
            // Answers the interface query with the descriptor.
            reply.writeString("com.evernote.android.multishotcamera.IImageProcessingService");
            return true;
         }
      }

      public static class Proxy implements IImageProcessingService {
         /**
          * Fallback shared by all proxies, set once through Stub.setDefaultImpl.
          */
         public static IImageProcessingService sDefaultImpl;
         private IBinder mRemote;

         public Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.evernote.android.multishotcamera.IImageProcessingService";
         }

         public boolean savePhotoNative(String source, String target, int mode, boolean firstOption, boolean secondOption) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.evernote.android.multishotcamera.IImageProcessingService");
               data.writeString(source);
               data.writeString(target);
               data.writeInt(mode);
               data.writeInt(firstOption ? 1 : 0);
               data.writeInt(secondOption ? 1 : 0);
               // When transact returns false and a default impl is set, the call goes to that impl
               // instead of reading a reply; the finally block still recycles both parcels.
               if(!this.mRemote.transact(TRANSACTION_savePhotoNative, data, reply, 0) && IImageProcessingService.Stub.getDefaultImpl() != null) {
                  return IImageProcessingService.Stub.getDefaultImpl().savePhotoNative(source, target, mode, firstOption, secondOption);
               }

               reply.readException();
               return reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }
      }
   }

   /**
    * No-op implementation: it has no binder and always returns false.
    */
   class Default implements IImageProcessingService {
      public IBinder asBinder() {
         return null;
      }

      public boolean savePhotoNative(String source, String target, int mode, boolean firstOption, boolean secondOption) throws RemoteException {
         return false;
      }
   }
}
