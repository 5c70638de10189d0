/*
 * Sets up the camera settings screen from R.xml.camera_preferences. It removes or disables entries
 * the device or account can't use, attaches click handlers that log toggles with GATracker, and
 * opens sub-settings screens. Turning save-to-gallery on is refused until storage permission is
 * held. The change listener asks for the permission. onRequestPermissionsResult checks the box on
 * a grant or shows an explanation, and onActivityResult checks it after an OK from either storage
 * explanation. The fragment registers for permission callbacks in onCreate and removes itself in
 * onDestroy, and onResume refreshes the upgrade badge on the business cards entry.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.TwoStatePreference;

import androidx.annotation.NonNull;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.helper.IntentHelper;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

public class CameraPreferenceFragment extends EvernotePreferenceFragment {
    public static final Logger LOGGER = Logger.getLogger(CameraPreferenceFragment.class);
    public TwoStatePreference mSaveToGalleryPreference;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Results for REQUEST_CODE carry which explanation was shown. An OK after either
            // storage explanation turns save-to-gallery on.
            case PermissionExplanationActivity.REQUEST_CODE:
                // Either storage explanation returning OK turns save-to-gallery on.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    PermissionExplanationActivity.Explanation why =
                            (PermissionExplanationActivity.Explanation) data.getSerializableExtra("EXTRA_EXPLANATION");

                    if (why == PermissionExplanationActivity.Explanation.STORAGE_REQUIRED
                            || why == PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED) {
                        mSaveToGalleryPreference.setChecked(true);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Seeds CAMERA_RESULT_TYPE only when absent, storing its integer default as text via
        // String.valueOf; an existing value is kept.
        if (!Pref.CAMERA_RESULT_TYPE.exists()) {
            String cameraResultTypeDefault = String.valueOf(Pref.CAMERA_RESULT_TYPE.getDefaultValueInt());
            Pref.CAMERA_RESULT_TYPE.setValueImmediate(cameraResultTypeDefault);
        }

        addPreferencesFromResource(R.xml.camera_preferences);
        if (!getAccount().isValid()) {
            ToastUtils.showToast(R.string.active_account_not_found, 0);
            mActivity.finish();
            return;
        }


        // Paired with removePermissionCallback in onDestroy; without it onRequestPermissionsResult
        // would not reach this fragment.
        mActivity.addPermissionCallback(this);

        PreferenceCategory prefCategoryCamera = (PreferenceCategory) findPreference("CAMERA_PREFERENCE_CATEGORY");

        Preference pref = findPreference("VIDEO_USE_EXTERNAL");
        // VIDEO_USE_EXTERNAL may be missing from the screen, hence the null check. The click
        // handler casts to EvernoteCheckBoxPreference, so the XML entry must be that type.
        if (pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                        GATracker.trackEvent("settings", "camera", "set_video_on", 0L);
                    } else {
                        GATracker.trackEvent("settings", "camera", "set_video_off", 0L);
                    }
                    return true;
                }
            });

            if (!Global.features().isFeatureAvailable(mActivity, FeatureUtil.FeatureList.VIDEO_CAPTURE, getAccount())) {
                prefCategoryCamera.removePreference(pref);
            } else {
                pref.setEnabled(true);
            }
        }

        pref = findPreference("ENABLE_MULTISHOT_CAMERA");
        // Unsupported multishot is disabled with an explanatory summary rather than removed. This
        // path has no null check, so ENABLE_MULTISHOT_CAMERA must exist in the XML.
        if (!Global.features().isFeatureAvailable(mActivity, FeatureUtil.FeatureList.MULTISHOT_CAMERA, null)) {
            EvernotePreferenceActivity.disablePreference(pref);
            pref.setSummary(R.string.multishot_camera_not_supported);
        }

        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                    GATracker.trackEvent("settings", "camera", "set_multishot_on", 0L);
                } else {
                    GATracker.trackEvent("settings", "camera", "set_multishot_off", 0L);
                }
                return true;
            }
        });

        // Without PAGE_CAMERA both smart_stickers and post_it are removed. With it, post_it also
        // needs POST_IT, or it is removed alone.
        if (!Global.features().isFeatureAvailable(mActivity, FeatureUtil.FeatureList.PAGE_CAMERA, null)) {

            Preference smart_stickers = findPreference("smart_stickers");
            Preference post_it = findPreference("post_it");

            prefCategoryCamera.removePreference(smart_stickers);
            prefCategoryCamera.removePreference(post_it);

        } else {
            Preference smart_stickers = findPreference("smart_stickers");

            smart_stickers.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, SmartNotebookSettingsActivity.class);
                    mActivity.startActivity(intent);
                    GATracker.trackEvent("settings", "camera", "smart_stickers", 0L);
                    return true;
                }
            });

            if (Global.features().isFeatureAvailable(mActivity, FeatureUtil.FeatureList.POST_IT, null)) {
                Preference post_it = findPreference("post_it");

                post_it.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, PostItSettingsActivity.class);
                        mActivity.startActivity(intent);
                        GATracker.trackEvent("settings", "camera", "post_it", 0L);
                        return true;
                    }
                });
            } else {
                prefCategoryCamera.removePreference(findPreference("post_it"));
            }
        }

        // Business cards
        EvernotePreference businessCardPref = (EvernotePreference) findPreference("business_cards");
        businessCardPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Reopens EvernotePreferenceActivity with the ":android:show_fragment" extra
                // naming BusinessCardsPreferenceFragment, which makes the preference activity show
                // that fragment.
                IntentHelper.forActivity(EvernotePreferenceActivity.class)
                        .withExtra(":android:show_fragment", BusinessCardsPreferenceFragment.class.getName())
                        .start(mActivity);

                return true;
            }
        });

        //Business cards
        if (!Global.features().isBusinessCardCameraAvailable(mActivity)) {
            // The listener is attached before this check, so it simply goes away with the entry
            // when the business card camera is unavailable.
            prefCategoryCamera.removePreference(businessCardPref);
        }

        mSaveToGalleryPreference = (TwoStatePreference)findPreference("SAVE_TO_PHOTO_GALLERY");
        mSaveToGalleryPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false refuses the change, so the box stays unchecked while permission
                // is requested. It gets checked later by code in onRequestPermissionsResult or
                // onActivityResult. Turning it off, or turning it on with permission already held,
                // is accepted.
                if (newValue instanceof Boolean && (Boolean) newValue) {
                    if (!PermissionManager.instance().hasPermission(Permission.STORAGE)) {
                        PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, mActivity);
                        return false;
                    }
                }
                return true;
            }
        });

        Preference preferenceCameraPdf = findPreference(Pref.CAMERA_RESULT_TYPE.getKey());
        if (preferenceCameraPdf != null) {
            //hide setting for pdf camera change
            if (!Global.features().isFeatureAvailable(FeatureUtil.FeatureList.CAMERA_PDF_CREATION, getAccount())) {
                prefCategoryCamera.removePreference(preferenceCameraPdf);
            }
        }
    }

    @Override
    public void onDestroy() {
        mActivity.removePermissionCallback(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On GRANTED the box is checked here. EXPLAIN and DENIED each launch a different storage
        // explanation, whose OK result is handled in onActivityResult. Any other outcome leaves
        // the box unchecked.
        switch (PermissionManager.instance().permissionGranted(Permission.STORAGE, permissions, grantResults)) {
            case GRANTED:
                mSaveToGalleryPreference.setChecked(true);
                break;

            case EXPLAIN:
                PermissionExplanationActivity.explainAsync(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED);
                break;

            case DENIED:
                PermissionExplanationActivity.explainAsync(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/cameraSettings");
        // Runs on every resume, so a service-level change made elsewhere is reflected when the
        // user returns.
        refreshForServiceLevel();
    }

    public void refreshForServiceLevel() {
        EvernotePreference preference =
                (EvernotePreference) findPreference("business_cards");
        // The entry is gone when the business card camera is unavailable, and then there is no
        // badge to update.
        if (preference == null) {
            return;
        }

        // Below premium, an upgrade badge for PREMIUM is added to the entry. Premium or better
        // removes it.
        if (!getAccount().info().isUserPremiumOrBetter()) {
            preference.enableUpsellBadge(
                    mActivity, ServiceLevel.PREMIUM, "perm_businesscard_button_settings",
                    "SCAN_BIZ_CARDS");
        } else {
            preference.disableUpsellBadge();
        }
    }
}
