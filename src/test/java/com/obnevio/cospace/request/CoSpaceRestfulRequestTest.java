/*
 * Calls getSpaceDataObservable with an empty SpaceBean, index 0, a new SpaceChildDataSize, null
 * and an empty list. It checks that the callback's success ran. The flag is read right after the
 * call returns, so success must be delivered on this thread before the call returns.
 */
package com.obnevio.cospace.request;

import static org.junit.Assert.assertTrue;

import com.obnevio.retrofit.bean.cospace.SpaceBean;
import com.obnevio.retrofit.callback.IRetrofitAnyCallback;
import com.obnevio.retrofit.error.ExceptionHandler;

import java.util.ArrayList;

import org.junit.Test;

public class CoSpaceRestfulRequestTest {

    @Test
    public void emptySpaceListSucceeds() {
        // A one-element array lets the anonymous callback set the result, since locals that
        // lambdas and inner classes capture must be effectively final.
        boolean[] succeeded = {false};
        new CoSpaceRestfulRequest().getSpaceDataObservable(new SpaceBean(), 0, new IRetrofitAnyCallback() {
            @Override
            public void success(Object... anys) {
                succeeded[0] = true;
            }

            @Override
            public void failed(ExceptionHandler.ResponseThrowable e) {
            }
        }, new CoSpaceRestfulRequest.SpaceChildDataSize(), null, new ArrayList<>());
        assertTrue(succeeded[0]);
    }
}
