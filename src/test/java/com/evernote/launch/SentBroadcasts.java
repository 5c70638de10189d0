/*
 * Records the receiver permission of each intent sent as a broadcast or ordered broadcast, then
 * passes the call on to Robolectric's own handling unchanged, so a later reader can look the
 * permission up by the very intent object that was sent.
 */
package com.evernote.launch;

import android.content.Intent;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android's broadcast sending, keeping the permission that receivers of a broadcast must hold (Robolectric's own keeps
 * only the intent), so that {@link Screens} hands it to manifest receivers as Android does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class SentBroadcasts extends ShadowContextImpl {

    /**
     * Keyed by identity rather than Intent equality, so two equal intents sent with different
     * permissions keep separate entries; the synchronized wrapper lets broadcasts sent from worker
     * threads record safely.
     */
    static final Map<Intent, String> PERMISSIONS = Collections.synchronizedMap(new IdentityHashMap<>());

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent, String receiverPermission) {
        // Stored before delivery starts, so the permission is already in the map by the time
        // anything handles the intent.
        PERMISSIONS.put(intent, receiverPermission);
        super.sendBroadcast(intent, receiverPermission);
    }

    @Implementation
    @Override
    protected void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        PERMISSIONS.put(intent, receiverPermission);
        super.sendOrderedBroadcast(intent, receiverPermission);
    }
}
