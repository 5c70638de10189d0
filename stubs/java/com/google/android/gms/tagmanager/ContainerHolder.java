// Stand-in for Google Tag Manager's ContainerHolder (GMS, not served).
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;

public interface ContainerHolder extends Result, Releasable {
    /** The loaded container, or null when none was loaded. */
    Container getContainer();

    void refresh();
}
