/*
 * Exercises two static helpers of the face-check screen: identityResult turns the server's JSON
 * answer into a CheckResult, and tipFor picks one tip from a frame's status map by a fixed
 * priority.
 */
package com.obnevio.everconnection.nameauth.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belnenix.lib.ActionError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** How the face-check screen reads the identity answer and picks the tip for a frame. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionActNewUITest {

    @Test
    public void identityAnswerPassesOnlyOnCode200() {
        List<byte[]> images = Collections.singletonList(new byte[]{1});
        // Code 200 maps to ACTION_RESULT_OK and keeps the captured images; any other code is kept
        // as it is, with the message as msg.
        CheckResult ok = ActionActNewUI.identityResult("{\"code\":200,\"message\":\"成功\"}", images);
        assertEquals(CheckResult.ACTION_RESULT_OK, ok.getCode());
        assertEquals(images, ok.getImages());

        CheckResult refused = ActionActNewUI.identityResult("{\"code\":4001,\"message\":\"身份不一致\"}", images);
        assertEquals(4001, refused.getCode());
        assertEquals("身份不一致", refused.getMsg());

        // A body that is not JSON gives BAD_JSON rather than an exception.
        assertEquals(ActionError.BAD_JSON, ActionActNewUI.identityResult("<html>", images).getCode());
    }

    @Test
    public void tipNamesTheFramesProblemBeforeTheAction() {
        Map<String, Object> status = new HashMap<>();
        status.put("action_name", "请眨眨眼");
        status.put("isRange", true);
        assertEquals("请眨眨眼", ActionActNewUI.tipFor(status));

        // The too-small tip is returned even though dark is also set.
        status.put("dark", true);
        status.put("area_small", true);
        assertEquals("请靠近一点", ActionActNewUI.tipFor(status));

        // A face outside the range outranks a face that is too small.
        status.put("isRange", false);
        assertEquals("请将脸部移入框内", ActionActNewUI.tipFor(status));

        // Several faces outrank every other flag set in this map.
        status.put("is_multi_face", true);
        assertEquals("请保持画面中只有一张人脸", ActionActNewUI.tipFor(status));
    }
}
