/*
 * Enables or disables the ClaimContactUriBrokerActivity component at run time through the
 * PackageManager of the injected Context, and reads that setting back.
 */
package com.evernote.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ClaimContactUtilImpl implements ClaimContactUtil {
    public final Context mContext;

    @Inject
    public ClaimContactUtilImpl(Context context) {
        mContext = context;
    }

    @Override
    public void disableNativeContactClaimFlow() {
        PackageManager pm = mContext.getPackageManager();
        ComponentName componentName  = new ComponentName(mContext, ClaimContactUriBrokerActivity.class);
        // DONT_KILL_APP keeps the running process alive when the setting changes, which matters
        // because the broker activity calls this on its own component.
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void enableNativeContactClaimFlow() {
        PackageManager pm = mContext.getPackageManager();
        ComponentName componentName  = new ComponentName(mContext, ClaimContactUriBrokerActivity.class);
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public boolean isNativeContactClaimEnabled() {
        PackageManager pm = mContext.getPackageManager();
        ComponentName componentName  = new ComponentName(mContext, ClaimContactUriBrokerActivity.class);
        // A component never switched through these methods reports
        // COMPONENT_ENABLED_STATE_DEFAULT, so this returns false even when the manifest leaves it
        // enabled; only an explicit enable makes it true.
        final int state = pm.getComponentEnabledSetting(componentName);
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

}
