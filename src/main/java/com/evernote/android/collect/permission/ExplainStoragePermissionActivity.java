/*
 * Shows an explanation screen for the storage permission and acts on the user's answer. onCreate
 * adds a UiFragment in explanation mode; its button calls askForPermission, which records the time
 * and starts the request, and the result arrives in onRequestPermissionsResult. A grant leads to
 * onPermissionGranted, which swaps in the success fragment, updates storage and schedules an
 * immediate collect job; that fragment's button finishes, and finish reports RESULT_OK if the
 * permission is held. A denial that arrives within 500 ms opens the app's settings, rechecked in
 * onActivityResult; a slower denial disables Collect. mAskForPermissionTimestamp links the request
 * to its result.
 */
package com.evernote.android.collect.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.collect.CollectImagesJobType;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.R;
import com.evernote.android.collect.app.CollectAppAdapter;
import com.evernote.android.collect.gallery.CollectFleFragment;
import com.evernote.android.collect.tracking.CollectAnalyticsEvent;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

import ext.android.content.ContextExtensionsKt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;

/**
 * Intro screen that explains why Collect needs storage permission.
 */
public class ExplainStoragePermissionActivity extends AppCompatActivity {

    public static final int REQUEST_CODE_PERMISSION = 546;

    public static final String EXTRA_ENTRY_SOURCE = "EXTRA_ENTRY_SOURCE";

    public ActivityVisibilityHelper mVisibilityHelper;
    /**
     * Wall-clock time of the latest request, compared against the result time to detect a denial
     * that came without a dialog.
     */
    public long mAskForPermissionTimestamp;

    public static Intent createIntent(Context context, String entrySource) {
        return new Intent(context, ExplainStoragePermissionActivity.class)
                .putExtra(EXTRA_ENTRY_SOURCE, entrySource);
    }

    public void askForPermission() {
        mAskForPermissionTimestamp = System.currentTimeMillis();
        PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, this);
    }

    /**
     * Turns Collect off in the app adapter, sends the adapter's settings intent with this
     * activity's intent, and tracks a "denied" event before the optional finish.
     */
    public void disableCollect(boolean finish) {
        CollectAppAdapter appAdapter = CollectManager.instance().getAppAdapter();
        appAdapter.setCollectEnabled(false);

        appAdapter.createCollectSettingsIntent(this).send(this, getIntent());

        CollectManager.instance().trackStoragePermissionEvent("denied");

        if (finish) {
            finish();
        }
    }

    @Override
    public void finish() {
        // RESULT_OK is set only if the permission is held at finish time; otherwise the default
        // cancelled result is returned.
        if (PermissionManager.instance().hasPermission(Permission.STORAGE)) {
            setResult(Activity.RESULT_OK);
        }

        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request code is used only for the settings round trip; if the permission is still
        // missing, nothing happens and the explanation stays on screen.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (PermissionManager.instance().hasPermission(Permission.STORAGE)) {
                onPermissionGranted();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVisibilityHelper = ActivityVisibilityHelper.get(this);

        // Runs only on first creation: after recreation the fragment manager restores the
        // fragment, and the entry event is not tracked a second time.
        if (savedInstanceState == null) {
            UiFragment fragment = UiFragment.create(UiFragment.MODE_EXPLANATION);
            mVisibilityHelper.addFragment(android.R.id.content, fragment, 0);

            String entrySource = getIntent().getStringExtra(EXTRA_ENTRY_SOURCE);
            if (entrySource == null) {
                // Falls back to "drawer_icon" when the caller gave no entry source.
                entrySource = "drawer_icon";
            }
            CollectManager.instance().trackEvent(new CollectAnalyticsEvent("storage_access", CollectAnalyticsEvent.Label.entrySource(entrySource)));
        }
    }

    public void onPermissionGranted() {
        CollectManager collectManager = CollectManager.instance();
        collectManager.trackStoragePermissionEvent("approved");
        collectManager.getStorage().setCollectScreenOpened(true);

        UiFragment fragment = UiFragment.create(UiFragment.MODE_SUCCESS);
        mVisibilityHelper.replaceFragment(android.R.id.content, fragment, FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Sets the stored FLE count to 2, the same value as MAX_NOTIFICATION_FLE_COUNT in
        // CollectNotificationHelper.
        collectManager.getStorage().setNotificationFleCount(2);
        // Starts collection right away with an empty list now that storage can be read.
        collectManager.scheduleCollectJob(CollectImagesJobType.IMMEDIATELY, Collections.emptyList());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded to PermissionManager before this activity reads the grant state
        // from it.
        PermissionManager.instance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        PermissionManager.GrantResult permissionResult = PermissionManager.instance().permissionGranted(Permission.STORAGE, permissions, grantResults);
        Logger.i("Storage permission result: %s", permissionResult);

        switch (permissionResult) {
            case GRANTED:
                onPermissionGranted();
                break;
            case DENIED:
                // Example: if the result arrives 120 ms after askForPermission, the settings
                // screen opens; if it arrives after 3 s, the user is taken to have refused and
                // Collect is disabled.
                if ((System.currentTimeMillis() - mAskForPermissionTimestamp) < 500) {
                    // the permission dialog was skipped automatically, open the app settings instead
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));

                    // the result is handled in onActivityResult()
                    startActivityForResult(intent, REQUEST_CODE_PERMISSION);

                } else {
                    disableCollect(true);
                }
                break;
            // On EXPLAIN, only the denial is tracked; the explanation fragment stays, so the user
            // can tap allow again.
            case EXPLAIN:
                CollectManager.instance().trackStoragePermissionEvent("denied");
                break;
            default:
                break;
        }
    }

    /**
     * One fragment class serves both screens, picked by a mode stored in its arguments, so the
     * mode survives recreation.
     */
    public static class UiFragment extends CollectFleFragment {

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({MODE_EXPLANATION, MODE_SUCCESS})
        public @interface Mode {
        }

        public static final int MODE_EXPLANATION = 1;
        public static final int MODE_SUCCESS = 2;

        public static final String EXTRA_MODE = "EXTRA_MODE";

        public
        @Mode
        int mMode;
        public ExplainStoragePermissionActivity mActivity;

        public static UiFragment create(@Mode int mode) {
            Bundle args = new Bundle();
            args.putInt(EXTRA_MODE, mode);
            UiFragment fragment = new UiFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The cast requires the host to be ExplainStoragePermissionActivity; any other host
            // throws ClassCastException.
            mActivity = (ExplainStoragePermissionActivity) context;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //noinspection ResourceType
            mMode = getArguments().getInt(EXTRA_MODE);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mContainer.setBackgroundColor(ContextExtensionsKt.getThemeColor(mActivity, R.attr.bgPrimary));

            // Only the explanation mode shows the legal text; a mode outside the two leaves the
            // views as the base fragment set them.
            switch (mMode) {
                case MODE_EXPLANATION:
                    mTitleView.setText(R.string.collect_permission_explanation_title);
                    mMessageView.setText(R.string.collect_permission_explanation_message);
                    mLegalView.setVisibility(View.VISIBLE);
                    mYesView.setText(R.string.collect_permission_allow);
                    mImageView.setImageResource(R.drawable.collect_vd_educate_clean);
                    mYesView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts the permission request through the host, which also records
                            // the request time.
                            mActivity.askForPermission();
                        }
                    });
                    break;
                case MODE_SUCCESS:
                    mTitleView.setText(R.string.collect_permission_success_title);
                    mMessageView.setText(R.string.collect_permission_success_message);
                    mYesView.setText(R.string.collect_got_it);
                    mImageView.setImageResource(R.drawable.collect_vd_educate_notification);
                    mYesView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Goes through the activity's finish override, so the result reflects
                            // the current permission state.
                            mActivity.finish();
                        }
                    });
                    break;
            }
        }
    }
}
