/*
 * Coordinates OCR from image capture to the saved result, keeping its state in one shared
 * instance. Entry points start the camera, the album, a widget launch or a single stored image.
 * The camera and album replies come back through onActivityResult, which collects up to nine image
 * paths and passes them to verifyOcrQuota. Once the remaining quota is known, the code either
 * starts single-image recognition, opens the result list, or shows a dialog that matches the error
 * code or account tier. Set ocrEditNote, the notebook guid and the co-space ids before starting,
 * because saveNote reads them at the end to return results to an editor or to create a new note.
 */
package com.obnevio.ocr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.Pref;
import com.evernote.android.account.AccountType;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.image.ImageResult;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.AppAccount;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.help.TutorialCards;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.MemoryStatus;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.google.common.collect.Lists;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.everconnection.R;
import com.obnevio.login.LoginUtils;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.bean.OcrLimitResultBean;
import com.obnevio.ocr.identify.IOcrIdentifyInteractor;
import com.obnevio.ocr.identify.OcrIdentifyInteractor;
import com.obnevio.ocr.note.LoadingDialogListener;
import com.obnevio.ocr.note.OcrEditNote;
import com.obnevio.ocr.note.OcrNewNoteCreator;
import com.obnevio.ocr.ui.OcrIdentifyListActivity;
import com.obnevio.ocr.ui.OcrIdentifyPreprocessor;
import com.obnevio.paywall.discount.manager.PayWallDiscountManager;
import com.obnevio.profile.join.ApplyJoinDialogUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * OCR总调度
 */
public class OcrEngine implements LoadingDialogListener {
    public static final Logger LOGGER = Logger.getLogger(OcrEngine.class);

    /**
     * Intent extra key under which saveNote hands the OcrImage list back to the activity that
     * started the editing flow.
     */
    public static final String EXTRA_OCR_IMAGES = "EXTRA_OCR_IMAGES";

    /**
     * Request codes for startActivityForResult. The EDIT codes are used when a fragment starts the
     * activity and the NEW codes when the activity itself does. onActivityResult sends both album
     * codes to handleAlbumImages and both camera codes to handleCameraSnapshotResponse.
     */
    public static final int REQUEST_CODE_NEW_NOTE_OCR_CAMERA = 401;
    public static final int REQUEST_CODE_EDIT_NOTE_OCR_CAMERA = 402;
    public static final int REQUEST_CODE_EDIT_NOTE_OCR_ALBUM = 403;
    public static final int REQUEST_CODE_NEW_NOTE_OCR_ALBUM = 404;
    /**
     * Used only when launchOcrListActivity starts the list from a NewNoteFragment. The switch in
     * onActivityResult falls to default for this code, so the fragment's own result handling must
     * consume it.
     */
    public static final int REQUEST_CODE_EDIT_NOTE_OCR_INSERT = 123;

    /**
     * delayBeforeBindPhotoNumber waits this long between checks for a visible activity. It starts
     * at index 0 and stops once index reaches RETRY_COUNT, so it makes at most four checks
     * (indexes 0 to 3), about 2000 ms in all, and then gives up without showing anything.
     */
    public static final int DELAY_TIME = 500;
    public static final int RETRY_COUNT = 3;

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed engine to other threads.
     */
    public static volatile OcrEngine engine = null;

    //OcrEditNote不为null时说明是编辑笔记，识别结果会回传给编辑界面
    //OcrEditNote为null时说明是新建笔记，这个时候笔记本用的是mNotebookGuid，mNotebookGuid为空时用默认笔记本
    public OcrEditNote ocrEditNote = null;
    /**
     * Dialog created by showProcessingLoading. dismissProcessingLoading closes only the dialog
     * this field points to, so the quota callbacks close whichever dialog was created last.
     */
    public ProgressDialog mProgressDialog;
    public String mNotebookGuid;
    /**
     * Co-space id and co-space notebook id from setCoSpaceInfo. They are passed only to
     * OcrNewNoteCreator when a new note is made.
     */
    public String mCoSpaceId;
    public String mCoSpaceNotebookId;
    /**
     * Image paths kept while the user binds a phone number. The request-1001 branch of
     * onActivityResult resubmits them, and clearTmpData empties the list after a successful quota
     * fetch.
     */
    public List<String> tmpImgPath = Lists.newArrayList();
    /**
     * Single-image mode saved alongside tmpImgPath so that the resubmission after phone binding
     * uses the same mode.
     */
    public boolean mSingle = false;
    /**
     * Set once the phone-binding dialog has been shown. The request-1001 branch does nothing
     * unless this is true, and it resets the flag afterwards.
     */
    public boolean mBindPhoneForOcr = false;
    /**
     * Set by startCamera. It is later passed to launchOcrListActivity to decide whether the list
     * returns a result to a NewNoteFragment.
     */
    public boolean isFromNote = false;
    /**
     * Set to true by startIdentify and to false by startCamera. While it is true, the OK button of
     * the service-unavailable dialog does not save the images as a note.
     */
    public boolean isFromNoteGallery = false;

    /**
     * Lazily creates the single engine with double-checked locking. Every field lives on this one
     * object, so any value left from an earlier OCR session stays until something overwrites it.
     */
    public static OcrEngine getInstance() {
        if (engine == null) {
            synchronized (OcrEngine.class) {
                if (engine == null) {
                    engine = new OcrEngine();
                }
            }
        }
        return engine;
    }

    /**
     * 绑定手机号
     */
    public final void bindPhotoNumber(List<String> imgPathList, boolean single) {
        // Paths replace any earlier ones. They stay until clearTmpData runs.
        if (imgPathList != tmpImgPath) {
            // The identity check matters when tmpImgPath itself is passed in, as in the
            // request-1001 resubmission: clearing it first would empty the source list before
            // addAll copied from it.
            tmpImgPath.clear();
            tmpImgPath.addAll(imgPathList);
        }
        mSingle = single;

        // If an activity is on screen, the binding dialog appears at once; otherwise
        // delayBeforeBindPhotoNumber polls for one.
        Activity curActivity = Global.visibility().getActivityOnScreen();
        if (null != curActivity) {
            LoginUtils.showUnbindMobileForOcrDialog(curActivity);
            // The flag is set only after the dialog is shown, so the request-1001 branch reacts
            // only to a binding this engine started.
            mBindPhoneForOcr = true;
        } else {
            delayBeforeBindPhotoNumber(0);
        }
    }

    /**
     * 延迟发送授权绑定关联消息
     */
    @SuppressLint("CheckResult")
    public final void delayBeforeBindPhotoNumber(final int index) {
        // The timer fires on the main thread, so the activity lookup and the dialog both run
        // there. The returned Disposable is not kept.
        Observable.timer(DELAY_TIME, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Activity curActivity = Global.visibility().getActivityOnScreen();
                        if (curActivity == null) {
                            // Example: with index 2 and still no activity, the method schedules
                            // index 3; at index 3 the check 3 < 3 fails and polling ends.
                            if (index < RETRY_COUNT) {
                                delayBeforeBindPhotoNumber(index + 1);
                            }
                        } else {
                            LoginUtils.showUnbindMobileForOcrDialog(curActivity);
                            mBindPhoneForOcr = true;
                        }
                    }
                });
    }

    /**
     * Called at the end of every successful quota fetch, whichever branch it took. getQuotaFail
     * does not call it, so the paths survive for a retry after phone binding.
     */
    public final void clearTmpData() {
        if (!tmpImgPath.isEmpty()) {
            tmpImgPath.clear();
        }

        if (!mSingle) {
            mSingle = false;
        }
    }

    /**
     * Implements LoadingDialogListener by delegating to dismissProcessingLoading. The engine
     * passes itself into OcrIdentifyPreprocessor, so that object can close the same dialog.
     */
    @Override
    public void dismissLoading() {
        dismissProcessingLoading();
    }

    /**
     * 取消处理中Loading
     */
    public final void dismissProcessingLoading() {
        // The field is null until showProcessingLoading first runs, and dismissing is skipped if
        // the dialog is already hidden.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 获取折扣文案
     */
    public final String getDiscountText() {
        // Fetches the discount label stored under the "paywall_discount_ocr" key. When it is
        // empty, the quota dialogs fall back to the plain upgrade button text.
        return PayWallDiscountManager.INSTANCE.getDiscountText("paywall_discount_ocr");
    }

    public OcrEditNote getOcrEditNote() {
        return ocrEditNote;
    }

    /**
     * 获取ocr促销码
     */
    public final String getOcrPromoCode() {
        // When this promo code is not empty, the upgrade buttons pass it to launchTier in place of
        // their own source tag.
        return PayWallDiscountManager.INSTANCE.getPromoCode("paywall_discount_ocr");
    }

    /**
     * Reads the selected AlbumFile list from the "EXTRA_CHECKED_IMAGES" extra. A null intent, a
     * missing list or an empty list returns silently. Otherwise the paths go to verifyOcrQuota as
     * a multi-image request, even when only one image was picked.
     */
    public final void handleAlbumImages(Activity activity, EvernoteFragment fragment, Intent data) {
        if (data == null) {
            return;
        }

        ArrayList<AlbumFile> imgs = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
        if (imgs == null || imgs.size() == 0) {
            return;
        }

        // Nine images is the cap: 9 selected images go through, while 10 show the limit dialog and
        // submit nothing.
        if (imgs.size() > 9) {
            showMax9Dialog(activity);
            return;
        }

        List<String> imgPathList = Lists.newArrayList();
        for (AlbumFile album : imgs) {
            String path = album.getPath();
            imgPathList.add(path);
        }

        verifyOcrQuota(activity, fragment, imgPathList, false);
    }

    public final void handleCameraSnapshotResponse(Activity activity, EvernoteFragment fragment, Intent data) {
        if (Global.features().isDevBuild()) {
            MemoryStatus.dumpMemoryInfo();
        }

        final MagicResultIntent magicResult = MagicResultIntent.wrap(data);
        // The camera result can ask to switch to the album instead. In that case the album opens
        // in single-selection mode and no images from the camera are used.
        if (magicResult != null && magicResult.isOpenAlbum()) {
            launchAlbum(activity, fragment, true);
            GATracker.trackEvent("ocr", "click_gallery", "taking_ocr");
        } else {
            final ArrayList<MagicImageResult> imageResults = magicResult.getImageResults();
            // A null or empty result list ends here with no dialog and no toast.
            if (imageResults != null && !imageResults.isEmpty()) {
                GATracker.trackEvent("ocr", "click_batch_ocr", "batch_ocr");

                // The limit is checked before missing files are dropped. For example, 10 shots
                // with 2 missing files are still rejected, while 9 shots with 3 missing files
                // submit 6 paths.
                if (imageResults.size() > 9) {
                    showMax9Dialog(activity);
                    return;
                }

                List<String> imgPathList = Lists.newArrayList();
                for (ImageResult imageResult : imageResults) {
                    String path = imageResult.getImagePath();
                    // Missing files are logged and skipped. If every file is missing,
                    // verifyOcrQuota receives an empty list and shows the no-picture toast.
                    if (!new File(path).exists()) {
                        LOGGER.error("OcrEngine:multishotcamera file does not exist:" + path);
                    } else {
                        imgPathList.add(path);
                    }
                }

                verifyOcrQuota(activity, fragment, imgPathList, false);
            }
        }
    }

    /**
     * 处理超过最大数量的问题
     */
    public final void handleExceedQuota(Activity activity, int availableQuota) {
        // Chooses the insufficient-quota dialog by account type: BASIC and PLUS share one dialog,
        // and PREMIUM, BUSINESS and PRO each have their own. Any other type shows nothing.
        // availableQuota is formatted into the dialog title.
        AppAccount user = Global.accountManager().getAccount();
        AccountType type = user.getAccountType();
        if (type == AccountType.BASIC || type == AccountType.PLUS) {
            //免费版和plus版
            showBasicQuotaInsufficientDialog(activity, availableQuota);
        } else if (type == AccountType.PREMIUM) {
            //高级版
            showPremiumQuotaInsufficientDialog(activity, availableQuota);
        } else if (type == AccountType.BUSINESS) {
            //商务版
            showBizQuotaInsufficientDialog(activity, availableQuota);
        } else if (type == AccountType.PRO) {
            showProQuotaInsufficientDialog(activity, availableQuota);
        }
    }

    /**
     * 接口返回错误码的处理
     */
    public void handleHttpStatusCode(int statusCode, List<String> imgPathList, boolean single) {
        // Maps a failure code to a reaction. 11405 starts phone binding and keeps the paths.
        // 11429, which verifyOcrQuota also passes itself when the remaining quota is zero or less,
        // shows the tier's quota-reached dialog. 11410 shows the image-size dialog. Every other
        // code, including the ones tested explicitly, shows the service-unavailable dialog, whose
        // OK button may save the images as an unrecognized note.
        if (statusCode == 200) {
            showServiceUnavailableDialog(imgPathList);
        } else if (statusCode == 11405) {
            //11401/11405/11414/11429/11410/200
            //11405需要绑定手机号的情况
            bindPhotoNumber(imgPathList, single);
        } else if (statusCode == 11414) {
            showServiceUnavailableDialog(imgPathList);
        } else if (statusCode == 11401) {
            showServiceUnavailableDialog(imgPathList);
        } else if (statusCode == 11404) {
            showServiceUnavailableDialog(imgPathList);
        } else if (statusCode == 11429) {
            //总次数耗尽
            handleReachedQuotaDialog();
        } else if (statusCode == 11410) {
            //暂不支持4M以上图片
            showExceed4MDialog();
        } else {
            showServiceUnavailableDialog(imgPathList);
        }
    }

    /**
     * 处理配额用完的时候弹出的弹窗
     */
    public final void handleReachedQuotaDialog() {
        // Uses the same tier mapping as handleExceedQuota but shows no count. The Basic and
        // Premium reached dialogs look up the on-screen activity themselves and are skipped if
        // none is visible.
        AppAccount user = Global.accountManager().getAccount();
        AccountType type = user.getAccountType();
        if (type == AccountType.BASIC || type == AccountType.PLUS) {
            //免费版和plus版
            showBasicQuotaReachedDialog();
        } else if (type == AccountType.PREMIUM) {
            //高级版
            showPremiumQuotaReachedDialog();
        } else if (type == AccountType.BUSINESS) {
            //商务版
            showBizQuotaReachedDialog();
        } else if (type == AccountType.PRO) {
            showProQuotaReachedDialog();
        }
    }

    /**
     * singleSelector goes into the "EXTRA_FROM_OCR" extra. The request code depends only on
     * whether a fragment is given, so a fragment caller always gets the EDIT album code.
     */
    public void launchAlbum(Activity activity, EvernoteFragment fragment, boolean singleSelector) {
        Intent i = new Intent(activity, AlbumActivity.class);
        i.putExtra("EXTRA_FROM_OCR", singleSelector);
        if (fragment != null) {
            fragment.startActivityForResult(i, REQUEST_CODE_EDIT_NOTE_OCR_ALBUM);
        } else {
            activity.startActivityForResult(i, REQUEST_CODE_NEW_NOTE_OCR_ALBUM);
        }
    }

    /**
     * 启动ocr功能
     */
    public void launchOcr(Activity activity, String ospaceId, String ospaceBiz) {
        // Clearing ocrEditNote makes saveNote create a new note. mNotebookGuid is not reset, so a
        // guid set earlier still applies.
        ocrEditNote = null;
        setCoSpaceInfo(ospaceId, ospaceBiz);
        startCamera(activity, false);
        GATracker.trackEvent("new_note", "click_ocr_btn", "skittle");
    }

    /**
     * 打开图片识别结果界面
     */
    public final void launchOcrListActivity(Activity activity, EvernoteFragment fragment, List<String> imgPathList, boolean fromNote) {
        Intent intent = new Intent(activity, OcrIdentifyListActivity.class);
        // The cast requires an ArrayList at runtime. The lists built in this class come from
        // Lists.newArrayList, which returns one.
        intent.putStringArrayListExtra("EXTRA_OCR_IMGS", (ArrayList<String>) imgPathList);
        intent.putExtra("EXTRA_FROM_NOTE", fromNote);
        // Only a NewNoteFragment in a from-note flow starts the list for a result. Every other
        // case starts the list without a result, and results then reach the note through saveNote.
        if (fromNote && fragment != null && (fragment instanceof NewNoteFragment)) {
            fragment.startActivityForResult(intent, REQUEST_CODE_EDIT_NOTE_OCR_INSERT);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Always opens the tier screen aimed at the PRO level, passing src as the source tag. It does
     * nothing when no activity is on screen.
     */
    public final void launchTier(String src) {
        Activity curActivity = Global.visibility().getActivityOnScreen();
        AppAccount account = Global.accountManager().getAccount();
        ServiceLevel level = ServiceLevel.PRO;
        if (curActivity != null) {
            curActivity.startActivity(TierCarouselActivity.generateIntent(account, curActivity, true, level, src));
        }
    }

    /**
     * OCR识别结果
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Delegates with a null fragment, so the handlers fall back to the activity wherever they
        // would use a fragment.
        onActivityResult(activity, null, requestCode, resultCode, data);
    }

    /**
     * 保存笔记
     */
    public final void saveNote(List<String> imgPathList) {
        // Wraps each path in an OcrImage that carries only the image path, with no recognized
        // text. This is the fallback the service-unavailable dialog uses to keep the images
        // anyway.
        if (null == imgPathList || imgPathList.size() == 0) {
            return;
        }

        ArrayList<OcrImage> ocrImages = Lists.newArrayList();
        for (String path : imgPathList) {
            OcrImage ocrImage = new OcrImage();
            ocrImage.setImagePath(path);
            ocrImages.add(ocrImage);
        }

        // The argument is an ArrayList<OcrImage>, which does not match List<String>, so this call
        // picks the other overload instead of recursing.
        saveNote(ocrImages);
    }

    public void setCoSpaceInfo(String spaceId, String biz) {
        mCoSpaceId = spaceId;
        mCoSpaceNotebookId = biz;
    }

    public void setNotebookGuid(String notebookGuid) {
        mNotebookGuid = notebookGuid;
    }

    /**
     * A non-null edit note switches saveNote from creating a note to returning results to the
     * current activity.
     */
    public void setOcrEditNote(OcrEditNote editNote) {
        ocrEditNote = editNote;
    }

    /**
     * Shows the remaining count in the title, and uses the discount text, if any, as the upgrade
     * button label.
     */
    public final void showBasicQuotaInsufficientDialog(Activity activity, final int left) {
        String discountText = getDiscountText();
        GATracker.trackEvent("ocr", "show_ocr_dialog", "free_plus_ocr_insufficient_quota");
        ApplyJoinDialogUtils.createBaseDialog(activity,
                activity.getString(R.string.ocr_dialog_basic_insufficient_title, left),
                activity.getString(R.string.ocr_dialog_basic_insufficient_message),
                TextUtils.isEmpty(discountText) ? activity.getString(R.string.ocr_dialog_btn_upgrade) : discountText,
                activity.getString(R.string.ocr_dialog_btn_cancel),
                new Runnable() {
                    @Override
                    public void run() {
                        // The default source tag depends on whether the service level is PLUS;
                        // every other level, BASIC included, uses the free tag. A non-empty promo
                        // code overrides either tag.
                        String src = Global.accountManager().getAccount().info().getServiceLevel() == ServiceLevel.PLUS ?
                                "ocr_plus_quota_insufficient" : "ocr_free_quota_insufficient";
                        String promoCode = getOcrPromoCode();
                        launchTier(!TextUtils.isEmpty(promoCode) ? promoCode : src);
                        GATracker.trackEvent("ocr", "click_upgrade_ocr_dialog", "free_plus_ocr_insufficient_quota");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        GATracker.trackEvent("ocr", "click_cancel_ocr_dialog", "free_plus_ocr_insufficient_quota");
                    }
                }).show();
    }

    /**
     * Takes the on-screen activity itself because handleReachedQuotaDialog has no activity to
     * pass. If none is visible, no dialog is shown and no event is tracked.
     */
    public final void showBasicQuotaReachedDialog() {
        Activity activity = Global.visibility().getActivityOnScreen();

        if (activity == null) {
            return;
        }

        String discountText = getDiscountText();
        GATracker.trackEvent("ocr", "show_ocr_dialog", "free_plus_ocr_no_quota_left");
        ApplyJoinDialogUtils.createBaseDialog(activity,
                activity.getString(R.string.ocr_dialog_basic_reached_title),
                activity.getString(R.string.ocr_dialog_basic_reached_message),
                TextUtils.isEmpty(discountText) ? activity.getString(R.string.ocr_dialog_btn_upgrade) : discountText,
                activity.getString(R.string.ocr_dialog_btn_cancel),
                new Runnable() {
                    @Override
                    public void run() {
                        String src = Global.accountManager().getAccount().info().getServiceLevel() == ServiceLevel.PLUS ?
                                "ocr_plus_no_quota_left" : "ocr_free_no_quota_left";
                        String promoCode = getOcrPromoCode();
                        launchTier(!TextUtils.isEmpty(promoCode) ? promoCode : src);
                        GATracker.trackEvent("ocr", "click_upgrade_ocr_dialog", "free_plus_ocr_no_quota_left");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        GATracker.trackEvent("ocr", "click_cancel_ocr_dialog", "free_plus_ocr_no_quota_left");
                    }
                }).show();
    }

    /**
     * Business accounts get only an OK button: 0 is passed as the negative button and null as its
     * action, so this dialog offers no upgrade path.
     */
    public final void showBizQuotaInsufficientDialog(Activity activity, final int left) {
        GATracker.trackEvent("ocr", "show_ocr_dialog", "business_ocr_insufficient_quota");
        ApplyJoinDialogUtils.createBaseDialog(activity, activity.getString(R.string.ocr_dialog_biz_insufficient_title, left),
                R.string.ocr_dialog_biz_insufficient_message, R.string.ocr_dialog_btn_ok, 0,
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }, null).show();
    }

    public final void showBizQuotaReachedDialog() {
        GATracker.trackEvent("ocr", "show_ocr_dialog", "business_ocr_no_quota_left");
        // This overload takes no activity; the same is true of the other resource-id-only dialogs
        // below.
        ApplyJoinDialogUtils.createBaseDialog(R.string.ocr_dialog_biz_reached_title,
                R.string.ocr_dialog_biz_reached_message, R.string.ocr_dialog_btn_ok, 0,
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }, null).show();
    }

    /**
     * 弹出4M不支持
     */
    public final void showExceed4MDialog() {
        // Purely informational: both buttons do nothing beyond closing the dialog.
        ApplyJoinDialogUtils.createBaseDialog(R.string.ocr_dialog_exceed_4M_title,
                R.string.ocr_dialog_exceed_4M_message, R.string.ocr_dialog_btn_ok, 0,
                new Runnable() {
                    @Override
                    public void run() {
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }).show();
    }

    /**
     * 弹出最大数量限制为9张
     */
    public final void showMax9Dialog(Activity activity) {
        // Shown by both image handlers when more than nine images arrive; nothing is submitted
        // afterwards.
        GATracker.trackEvent("ocr", "show_ocr_dialog", "reach_9_limit");
        ApplyJoinDialogUtils.createBaseDialog(activity, R.string.ocr_dialog_max_9_per_title,
                R.string.ocr_dialog_max_9_per_message, R.string.ocr_dialog_btn_ok, 0,
                new Runnable() {
                    @Override
                    public void run() {
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }).show();
    }

    /**
     * Unlike the Basic dialog, the upgrade action uses one fixed premium source tag, still
     * overridden by a non-empty promo code.
     */
    public final void showPremiumQuotaInsufficientDialog(Activity activity, final int left) {
        GATracker.trackEvent("ocr", "show_ocr_dialog", "premium_ocr_insufficient_quota");
        String discountText = getDiscountText();
        ApplyJoinDialogUtils.createBaseDialog(activity,
                activity.getString(R.string.ocr_dialog_premium_insufficient_title, left),
                activity.getString(R.string.ocr_dialog_premium_insufficient_message),
                TextUtils.isEmpty(discountText) ? activity.getString(R.string.ocr_dialog_btn_upgrade) : discountText,
                activity.getString(R.string.ocr_dialog_btn_cancel),
                new Runnable() {
                    @Override
                    public void run() {
                        String promoCode = getOcrPromoCode();
                        launchTier(!TextUtils.isEmpty(promoCode) ? promoCode : "ocr_premium_quota_insufficient");
                        GATracker.trackEvent("ocr", "click_upgrade_ocr_dialog", "premium_ocr_insufficient_quota");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        GATracker.trackEvent("ocr", "click_cancel_ocr_dialog", "premium_ocr_insufficient_quota");
                    }
                }).show();
    }

    /**
     * Returns without a dialog when no activity is on screen, in the same way as the Basic reached
     * dialog.
     */
    public final void showPremiumQuotaReachedDialog() {
        Activity activity = Global.visibility().getActivityOnScreen();

        if (activity == null) {
            return;
        }

        String discountText = getDiscountText();
        GATracker.trackEvent("ocr", "show_ocr_dialog", "premium_ocr_no_quota_left");
        ApplyJoinDialogUtils.createBaseDialog(activity,
                activity.getString(R.string.ocr_dialog_premium_reached_title),
                activity.getString(R.string.ocr_dialog_premium_reached_message),
                TextUtils.isEmpty(discountText) ? activity.getString(R.string.ocr_dialog_btn_upgrade) : discountText,
                activity.getString(R.string.ocr_dialog_btn_cancel),
                new Runnable() {
                    @Override
                    public void run() {
                        String promoCode = getOcrPromoCode();
                        launchTier(!TextUtils.isEmpty(promoCode) ? promoCode : "ocr_premium_no_quota_left");
                        GATracker.trackEvent("ocr", "click_upgrade_ocr_dialog", "premium_ocr_no_quota_left");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        GATracker.trackEvent("ocr", "click_cancel_ocr_dialog", "premium_ocr_no_quota_left");
                    }
                }).show();
    }

    /**
     * Like the Business dialog, it has an OK button only and no upgrade action.
     */
    public final void showProQuotaInsufficientDialog(Activity activity, final int left) {
        GATracker.trackEvent("ocr", "show_ocr_dialog", "professional_ocr_insufficient_quota");
        ApplyJoinDialogUtils.createBaseDialog(activity, activity.getString(R.string.ocr_dialog_pro_insufficient_title, left),
                R.string.ocr_dialog_pro_insufficient_message, R.string.ocr_dialog_btn_ok, 0,
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }, null).show();
    }

    public final void showProQuotaReachedDialog() {
        GATracker.trackEvent("ocr", "show_ocr_dialog", "professional_ocr_no_quota_left");
        ApplyJoinDialogUtils.createBaseDialog(R.string.ocr_dialog_pro_reached_title,
                R.string.ocr_dialog_pro_reached_message, R.string.ocr_dialog_btn_ok, 0,
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }, null).show();
    }

    /**
     * loading弹窗
     */
    public final void showProcessingLoading() {
        // When no activity is visible, no new dialog can be attached, so any dialog still
        // referenced is closed instead.
        Activity curActivity = Global.visibility().getActivityOnScreen();
        if (null != curActivity) {
            mProgressDialog = ApplyJoinDialogUtils.createBaseLoadingDialog(curActivity,
                    curActivity.getString(R.string.processing), null);
            mProgressDialog.show();
        } else {
            dismissProcessingLoading();
        }
    }

    /**
     * The OK action saves the images as a note without recognized text, unless the flow came from
     * startIdentify. For example, after a failed album submission from startCamera, OK creates the
     * note or returns the images to the editor.
     */
    public final void showServiceUnavailableDialog(final List<String> imgPathList) {
        GATracker.trackEvent("ocr", "show_ocr_dialog", "unavailable_service");
        ApplyJoinDialogUtils.createBaseDialog(R.string.ocr_dialog_service_unavailable_title,
                R.string.ocr_dialog_service_unavailable_message, R.string.ocr_dialog_btn_ok, 0,
                new Runnable() {
                    @Override
                    public void run() {
                        if (!isFromNoteGallery) {
                            saveNote(imgPathList);
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }).show();
    }

    public void startCamera(Activity activity, boolean fromNote) {
        // Passing a null fragment means the camera always reports back to the activity with the
        // NEW camera code.
        startCamera(activity, null, fromNote);
    }

    /**
     * 通过点击widget对应按钮启动拍照图片识别功能
     */
    public void startCameraFromWidgetOcr(Intent intent, Activity activity) {
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        // Both the widget action and a logged-in account are required; otherwise the intent is
        // ignored.
        if ("com.obnevio.everconnection.widget.action.WIDGET_OCR".equals(action)
                && Global.accountManager().getAccount().isLoggedIn()) {
            // A missing NOTEBOOK_GUID extra leaves the guid null, and saveNote then uses the
            // account's default notebook. The co-space ids are not reset here.
            setNotebookGuid(intent.getStringExtra("NOTEBOOK_GUID"));
            OcrEngine.getInstance().setOcrEditNote(null);
            OcrEngine.getInstance().startCamera(activity, false);
        }
    }

    /**
     * 启动识别
     */
    @SuppressLint("CheckResult")
    public void startIdentify(final String resUriString) {
        // Set before the empty-uri check, so even an empty uri leaves the flag true until
        // startCamera resets it.
        isFromNoteGallery = true;

        if (TextUtil.isEmpty(resUriString)) {
            return;
        }

        LOGGER.debug("resUriString=" + resUriString);
        //读取图片中
        showProcessingLoading();
        // The file path is resolved on an io thread, and the result is handled on the main thread.
        // The loading dialog stays open through verifyOcrQuota, whose callbacks dismiss it.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                AppAccount appAccount = Global.accountManager().getAccount();
                Uri imageUri = Uri.parse(resUriString);
                // The user id is stripped from the uri before the file helper lookup.
                imageUri = EvernoteContract.stripUserIdFromUri(imageUri);
                @SuppressWarnings("deprecated")
                String path = appAccount.getFileHelper().getPath(imageUri, "r");

                // An empty path goes through onError, so the error consumer both closes the
                // loading dialog and shows the not-found toast.
                if (!TextUtil.isEmpty(path)) {
                    emitter.onSuccess(path);
                } else {
                    emitter.onError(new Exception());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        //获取到的地址路径可能为""
                        if (TextUtil.isEmpty(path)) {
                            ToastUtils.showToast(R.string.ocr_toast_filepath_not_found);
                            return;
                        }
                        // Runs as a single-image request with no activity or fragment.
                        verifyOcrQuota(path, true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissProcessingLoading();
                        ToastUtils.showToast(R.string.ocr_toast_filepath_not_found);
                    }
                });
    }

    /**
     * 验证OCR剩余可用次数
     */
    public final void verifyOcrQuota(final Activity activity, final EvernoteFragment fragment,
                                     final List<String> imgPathList, final boolean single) {
        // An empty or null list shows the no-picture toast and makes no network call.
        if (null == imgPathList || imgPathList.size() == 0) {
            ToastUtils.showToast(R.string.no_pic_captured);
            return;
        }

        //获取可用的ocr识别次数
        OcrIdentifyInteractor interactor = new OcrIdentifyInteractor();
        // The quota is fetched asynchronously. Exactly one of the two callbacks below finishes the
        // flow, and each decides whether the loading dialog is closed.
        interactor.fetchQuota(new IOcrIdentifyInteractor.IOcrLimitCallback() {
            @Override
            public void getQuotaFail(int code) {
                // On failure the loading dialog is closed and the code is mapped by
                // handleHttpStatusCode. tmpImgPath is not cleared on this path.
                LOGGER.debug("getQuotaFail code=" + code);
                dismissProcessingLoading();
                handleHttpStatusCode(code, imgPathList, single);
            }

            @Override
            public void getQuotaSuccess(OcrLimitResultBean result) {
                if (result == null) {
                    dismissProcessingLoading();
                    return;
                }

                // Example: a quota of 50 with 48 used leaves 2. Three images then show the
                // insufficient dialog with 2 in the title, while two images open the result list.
                int availableQuota = result.getQuota() - result.getUsed();
                LOGGER.debug("getQuotaSuccess() quota=" + result.toString());

                if (availableQuota > 0) {
                    //拥有识别次数
                    if (single) {
                        //一张图片单张处理
                        OcrIdentifyPreprocessor tool = new OcrIdentifyPreprocessor(OcrEngine.this);
                        // Only the first path is recognized. The loading dialog is left open for
                        // the preprocessor, which receives this engine as its listener.
                        tool.startIdentify(imgPathList.get(0));
                    } else {
                        dismissProcessingLoading();
                        if (imgPathList.size() > availableQuota) {
                            handleExceedQuota(activity, availableQuota);
                        } else {
                            launchOcrListActivity(activity, fragment, imgPathList, isFromNote);
                        }
                    }
                } else {
                    //剩余次数不足
                    dismissProcessingLoading();
                    // Zero or a negative remainder is treated like the server's 11429 code, which
                    // shows the tier's quota-reached dialog.
                    handleHttpStatusCode(11429, imgPathList, single);
                }
                // Runs after every branch of a non-null success, including the exhausted-quota
                // branch.
                clearTmpData();
            }

        });
    }

    /**
     * Routes results by request code only; resultCode is not checked, so a cancelled camera or
     * album still reaches its handler.
     */
    public void onActivityResult(Activity activity, EvernoteFragment fragment, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_NEW_NOTE_OCR_ALBUM:
            case REQUEST_CODE_EDIT_NOTE_OCR_ALBUM:
                handleAlbumImages(activity, fragment, data);
                break;
            case REQUEST_CODE_NEW_NOTE_OCR_CAMERA:
            case REQUEST_CODE_EDIT_NOTE_OCR_CAMERA:
                handleCameraSnapshotResponse(activity, fragment, data);
                break;
            case 1001:
                //ocr识别时绑定手机
                if (!mBindPhoneForOcr) {
                    return;
                }
                // The images are resubmitted only if the account now has a mobile number. The flag
                // is cleared either way, so a later 1001 result does nothing until binding starts
                // again.
                if (!TextUtils.isEmpty(Global.accountManager().getAccount().info().getUserMobile())) {
                    // Passing tmpImgPath itself relies on the identity check in bindPhotoNumber in
                    // case binding is requested again.
                    verifyOcrQuota(activity, fragment, tmpImgPath, mSingle);
                }
                mBindPhoneForOcr = false;
                break;
            default:
                break;
        }
    }

    /**
     * Takes one of three paths. Without a camera, the album opens. With the multishot camera
     * available and enabled, the camera launches. Otherwise permissions are only requested and
     * nothing else starts, so the user has to try again.
     */
    public void startCamera(Activity activity, EvernoteFragment fragment, boolean fromNote) {
        // Resetting this flag lets the service-unavailable dialog save images again for this flow.
        isFromNoteGallery = false;
        isFromNote = fromNote;

        if (!Global.features().hasCamera(activity)) {
            launchAlbum(activity, fragment, true);
        } else if (Global.features().isFeatureAvailable(activity, FeatureUtil.FeatureList.MULTISHOT_CAMERA, null)
                && Global.features().isMultishotCameraEnabled(activity)) {
            try {

                // Before launching, the code grants a pin-lock grace period, subscribes to load
                // the smart-notebook settings, and marks the snapshot feature as used.
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
                MemoryStatus.dumpMemoryInfo();

                SmartNotebookSettingsActivity.Settings.getAsync(Global.accountManager().getAccount()).subscribe();

                TutorialCards.updateFeatureUsed(activity, TutorialCards.Feature.SNAPSHOT, true);

                MagicIntent par = new MagicIntent.Builder()
                        .setIsFromWidget(false)
                        .setAskForLocationPermission(Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue())
                        .build();

                Intent i = par.createIntentFromOCR(activity);

                //lets pause for any upgrade storage before launching the camera.
                StorageMigrationJob.pauseService();

                // The EDIT camera code needs both a fragment and fromNote. Otherwise the activity
                // starts the camera with the NEW code, even when a fragment was given.
                if (fragment != null && fromNote) {
                    fragment.startActivityForResult(i, REQUEST_CODE_EDIT_NOTE_OCR_CAMERA);
                } else {
                    activity.startActivityForResult(i, REQUEST_CODE_NEW_NOTE_OCR_CAMERA);
                }
            } catch (Exception e) {
                // Any failure to build or start the camera intent logs, shows a toast and returns
                // before the batch-OCR event is tracked.
                LOGGER.error("exception launching multishot camera in ocr", e);
                ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
                return;
            }

            GATracker.trackEvent("ocr", "enter_batch_ocr", "");
        } else {
            // Only one permission is requested per call: camera first, then storage once camera
            // access has been granted.
            if (!PermissionManager.instance().hasPermission(Permission.CAMERA)) {
                PermissionManager.instance().askForPermissionAsync(Permission.CAMERA, activity);
            } else if (!PermissionManager.instance().hasPermission(Permission.STORAGE)) {
                PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, activity);
            }
        }
    }

    /**
     * Wraps one path in a list and passes null for both activity and fragment. startIdentify calls
     * it with single set to true, which avoids the branches that use the activity.
     */
    public final void verifyOcrQuota(String path, boolean single) {
        List<String> imgPathList = Lists.newArrayList();
        imgPathList.add(path);
        verifyOcrQuota(null, null, imgPathList, single);
    }

    /**
     * With an edit note set, the results are returned through setResult on the visible activity.
     * That activity is finished only when it is the OCR result list, and with no visible activity
     * the results are not delivered.
     */
    public void saveNote(ArrayList<OcrImage> ocrImages) {
        boolean isReplace = getOcrEditNote() != null;
        if (isReplace) {
            //编辑笔记的时候, 将识别后的结果传递回去
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(EXTRA_OCR_IMAGES, ocrImages);
            Activity activity = Global.visibility().getActivityOnScreen();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK, intent);
                if (activity instanceof OcrIdentifyListActivity) {
                    activity.finish();
                }
            }
        } else {
            //创建新笔记
            String notebook = TextUtils.isEmpty(mNotebookGuid) ? Global.accountManager().getAccount().info().getDefaultNotebook() : mNotebookGuid;
            OcrNewNoteCreator ocrNewNoteCreator = new OcrNewNoteCreator(notebook, ocrImages, mCoSpaceId, mCoSpaceNotebookId);
            ocrNewNoteCreator.saveNote(true);
        }
    }
}
