/*
 * Checks the binder stub of ITransmitBitmapService two ways. asInterface on a local stub hands
 * back the same bitmap object with no parceling. A raw transact call writes the bitmap into the
 * reply parcel, which is then read back in the order the stub writes it.
 */
package com.obnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ITransmitBitmapServiceTest {

    @Test
    public void binderHandsOverItsBitmapLocallyAndThroughATransaction() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        ITransmitBitmapService.Stub stub = new ITransmitBitmapService.Stub() {
            @Override
            public Bitmap transmitBitmap() {
                return bitmap;
            }
        };
        assertSame(bitmap, ITransmitBitmapService.Stub.asInterface(stub).transmitBitmap());

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The interface token goes first, since an AIDL stub reads and checks it before running
        // the call.
        data.writeInterfaceToken("com.obnevio.ITransmitBitmapService");
        data.setDataPosition(0);
        // FIRST_CALL_TRANSACTION is the code of the interface's first method, transmitBitmap.
        stub.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        // readException has found no error; the 1 that follows marks a non-null result ahead of
        // the bitmap's own data.
        assertEquals(1, reply.readInt());
        Bitmap received = Bitmap.CREATOR.createFromParcel(reply);
        assertEquals(3, received.getWidth());
        assertEquals(2, received.getHeight());
    }
}
