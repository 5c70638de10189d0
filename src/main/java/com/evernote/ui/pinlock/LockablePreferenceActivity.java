/*
 * Preference-screen base activity that always runs the pin-lock handler, unlike LockableActivity,
 * which makes it optional. After creation it wraps the preference content in a layout with an
 * avatar and toolbar. It forwards permission results to registered fragments and records start and
 * stop tracking events only when the privacy check passes. On stop it adds a grace period for
 * configuration changes and refreshes the last-active time.
 */
package com.evernote.ui.pinlock;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.ui.EnPreferenceActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.EDAMUsage;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager;
import com.obnevio.everconnection.R;
import com.obnevio.privacy.PrivacyUtil;

import java.util.ArrayList;
import java.util.List;

public class LockablePreferenceActivity extends EnPreferenceActivity {
    public static final Logger LOGGER =
            Logger.getLogger(LockablePreferenceActivity.class);

    private PinLockHandler mPinLockHandler = new PinLockHandler();

    /**
     * Fragments that want permission results; every access synchronizes on the list itself.
     */
    private final List<Fragment> mPermissionCallbacks = new ArrayList<Fragment>();

    public Toolbar mToolBar;

    /**
     * Must run after super.onCreate has placed the preference content, because it moves the first
     * child of the content view into the inflated layout.
     */
    private void prepareLayout(){
        ViewGroup root = (ViewGroup)findViewById(android.R.id.content);
        // The child is captured before removeAllViews, which also detaches it; a view that still
        // had a parent could not be added to contentLayout.
        View view = root.getChildAt(0);

        RelativeLayout layout =(RelativeLayout) View.inflate(this,R.layout.activity_preferences,null);
        AvatarImageView testAvatar = (AvatarImageView)layout.findViewById(R.id.profile_pic);
        if(testAvatar != null){
            testAvatar.invalidateCache();
            // Uses the profile avatar URL only when both the new profile page and the discovery
            // config flag are on; otherwise the account photo is shown.
            if(CommonUserInfoManager.isNewProfilePageEnable() && ConfigurationManager.getInstance().getConfig("discovery_homepage_visible",false)){
                testAvatar.setUrl(CommonUserInfoManager.getInstance().getAvatarUrl(), AvatarSize.LARGE.getWidthPx());
            }else{
                testAvatar.setUrl(getAccount().info().getPhotoUrl(), AvatarSize.LARGE.getWidthPx());
            }
        }
        root.removeAllViews();

        FrameLayout screenLayout = (FrameLayout) layout.findViewById(R.id.contentLayout);
        screenLayout.addView(view);

        root.addView(layout);

        mToolBar = (Toolbar) layout.findViewById(R.id.toolbar);
        // The toolbar navigation click behaves like the back button.
        ActionBarUtil.initGenericToolbar(this, mToolBar, getTitle(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Called after mToolBar is assigned; before that setActionBarTitle does nothing.
        setActionBarTitle();
    }

    public void addPermissionCallback(Fragment pFragment) {
        synchronized (mPermissionCallbacks) {
            mPermissionCallbacks.add(pFragment);
        }
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent) {
        LOGGER.debug("onActivityResult()");
        if(null != mPinLockHandler && mPinLockHandler.onActivityResult(pRequestCode, pResultCode, pIntent)) {
            return;
        }
        super.onActivityResult(pRequestCode, pResultCode, pIntent);
    }

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        mPinLockHandler.onCreate(this);

        prepareLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPinLockHandler.onDestroy(this);
    }

    @Override
    public void onPause() {
        LOGGER.info("onPause():: for =" + getComponentName());
        PinLockHandler.hideKeyboardOnPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Order: the PermissionManager first, then the framework, then each registered fragment.
        PermissionManager.instance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        synchronized (mPermissionCallbacks) {
            // Iterating over a copy lets a fragment remove itself from inside its callback without
            // a ConcurrentModificationException; the lock is reentrant, so that removal does not
            // block.
            for (Fragment callback : new ArrayList<Fragment>(mPermissionCallbacks)) {
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        LOGGER.info("onResume():: Making decision for =" + getComponentName());
        super.onResume();

        EDAMUsage.getInstance().loginInfoEvent(getAccount());
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return new Object();
    }

    @Override
    public void onStart() {
        mPinLockHandler.onStart(this);
        super.onStart();
        if(PrivacyUtil.checkIsAgree()) {
            GATracker.trackActivityStart(this);
        }
    }

    @Override
    public void onStop() {

        // A stop caused by a configuration change that recreates the activity adds a bonus grace
        // period before the handler sees the stop.
        if (!isFinishing()) {
            if (isChangingConfigurations()) {
                // orientation change
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.SCREEN_ROTATION_WITH_RECREATE);
            }
        }

        mPinLockHandler.onStop(this);


        super.onStop();
        if(PrivacyUtil.checkIsAgree()) {
            GATracker.trackActivityStop(this);
        }
        // Runs after super.onStop and after tracking, on every stop.
        PinLockHelper.refreshTimeLastActive(true);
    }



    @Override
    public void startActivity(Intent pIntent) {
        try {
            // Any exception from starting the activity becomes a long toast instead of reaching
            // the caller.
            super.startActivity(pIntent);
        } catch (Exception ex) {
            ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void startActivityForResult(Intent pIntent, int pRequestCode) {
        try {
            super.startActivityForResult(pIntent, pRequestCode);
        } catch (Exception ex) {
            ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_LONG);
        }
    }

    public void removePermissionCallback(Fragment pFragment) {
        synchronized (mPermissionCallbacks) {
            mPermissionCallbacks.remove(pFragment);
        }
    }

    public void setActionBarTitle() {
        if (null != mToolBar) {
            // Expects the toolbar layout to contain a TextView with id title.
            TextView titleTextView = (TextView)mToolBar.findViewById(R.id.title);
            titleTextView.setText(getTitle());
        }

    }
}
