// Stand-in for Google Tag Manager (GMS, not served): the Tag Manager service is not available.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

/** Google Play services are not installed here: every container load fails and holds no container. */
public class TagManager {
    private static TagManager instance;

    private final DataLayer dataLayer = new DataLayer();

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return unavailable();
    }

    public PendingResult<ContainerHolder> loadContainerDefaultOnly(String containerId, int defaultContainerResourceId) {
        // Fails like the other load, whereas the library returns the default container read from
        // defaultContainerResourceId without going to the network.
        return unavailable();
    }

    private static PendingResult<ContainerHolder> unavailable() {
        final Status status = new Status(CommonStatusCodes.API_NOT_CONNECTED, "Tag Manager is not available");
        return PendingResults.immediatePendingResult((ContainerHolder) new ContainerHolder() {
            @Override
            public Container getContainer() {
                return null;
            }

            @Override
            public void refresh() {
            }

            @Override
            public void release() {
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
