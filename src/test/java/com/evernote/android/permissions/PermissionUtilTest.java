/*
 * Checks that queryPermissionsByGroup maps the microphone group to a list holding RECORD_AUDIO and
 * nothing else.
 */
package com.evernote.android.permissions;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import org.junit.Test;

import java.util.Collections;

public class PermissionUtilTest {

    @Test
    public void microphoneGroupHoldsOnlyRecordAudio() {
        // List equality: one element, no other permission.
        assertEquals(Collections.singletonList(Manifest.permission.RECORD_AUDIO),
                PermissionUtil.INSTANCE.queryPermissionsByGroup(Manifest.permission_group.MICROPHONE));
    }
}
