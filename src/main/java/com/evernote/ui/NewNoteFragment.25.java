package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.Toast;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.data.NotebookMetaData;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.audio.record.BaseRecordingController;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialCards;
import com.evernote.help.TutorialManager;
import com.evernote.note.NoteIntent;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.gallery.GalleryActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.MemoryStatus;
import com.evernote.util.ToastUtils;
import com.obnevio.audiotranscribe.tracker.TranscribeTracker;
import com.obnevio.everconnection.R;
import com.obnevio.ocr.OcrEngine;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements
		RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler,
		ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {

	public abstract class NoteInitTask implements IGenericAsyncTaskCallback<Boolean> {

		public abstract void onSuccess();

		@Override
		public void cancelled() {
			// Cancellation takes the generic failure path below, so a cancelled init shows the
			// unavailable toast and discards the unsaved note, the same as any other error.
			result(new RuntimeException("init task cancelled"), null);
		}

		@Override
		public void result(Exception e, Boolean result) {
			// Once the fragment is detached, no dialog or toast is touched; only the drafts are
			// closed.
			if (!isAttachedToActivity()) {
				exitDrafts(true);
				return;
			}

			hideProgressDialog();

			if (e != null) {
				LOGGER.error("Failed to initialize note", e);

				// A missing file gets its own error; every other exception discards the unsaved
				// note and exits.
				if (e instanceof FileNotFoundException) {
					showNoteCannotOpenError();
				} else {
					new ToastUtils.ToastBuilder(R.string.note_is_unavailable, Toast.LENGTH_SHORT).cantClear().show();
					discardUnsavedNoteAndExit();
				}

			} else if (result) {
				onSuccess();
			}
		}
	}

	public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");
	public Context mContext = Evernote.getEvernoteApplicationContext();

	// current state
	public boolean mIsCameraRunning;
	public boolean mAttachmentMenuOpen = false;
	public long mLastPicDateTaken;
	public BaseRecordingController mRecordingController;
	// used to hold uri to save the picture
	public Uri mResultUri = null;
	public NoteAttachmentDialog.AttachmentType mLastAttachmentType = NoteAttachmentDialog.AttachmentType.TAKE_PHOTO;
	public TextComposer mEditTextContent;
	public long mLastPicId = -1;
	public boolean mNewNote;
	
	public ArrayList<String> mTagList = null;
	public String mNotebookGuid = null;
	@com.evernote.android.state.State public boolean mUseDefaultBusinessCardNotebook = true;
	public Draft mDraftNote = null;
	public boolean mbIsSimpleRichText = false;
	/**
	 * Count of one: the first countDown releases every waiter, and later calls change nothing. New
	 * notes count it down in startNewNote.
	 */
	public CountDownLatch mRichTextSuccessCountDownLatch = new CountDownLatch(1);

	public boolean mAskedForExternalStorageForCamera = false;
	public ToolbarManager mToolbarManager;

	public final void showWechatSharePrompt() {
		View v = null;
		if (getView() != null) {
			try {
				v = getView().findViewById(R.id.note_view_share);
			} catch (Exception e) {
				LOGGER.error(e);
			}
		}
		if (v != null && v.getVisibility() == View.VISIBLE) {
			MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(getActivity());
			builder.setBackgroundColourFromRes(R.color.new_evernote_green);
			builder.setPrimaryTextColourFromRes(com.obnevio.album.R.color.yxcommon_day_ffffff);
			builder.setPrimaryTextSize(R.dimen.skittle_tutorial_wechat_share_size);
			builder.setPrimaryText(getString(com.obnevio.everconnection.R.string.skittle_tutorial_wechat_share));
			builder.setAnimationInterpolator(new FastOutSlowInInterpolator());
			builder.setMaxTextWidth(R.dimen.skittle_tutorial_wechat_share_width);

			builder.setTarget(v);

			builder.show();
			LOGGER.debug("##### shouldShowRteGuide share show");
		}
	}

	@Override
	public void startActivity(final Intent intent) {
		// Plain launches pass Integer.MIN_VALUE where result launches pass their request code, so
		// both go through the same exit check. Launch exceptions are logged here and not rethrown.
		verifiedFragmentExit(Integer.MIN_VALUE, new Runnable() {
			@Override
			public void run() {
				try {
					NewNoteFragment.super.startActivity(intent);
				} catch (Exception e) {
					LOGGER.error("verifiedFragmentExit startActivity error:" + e.getMessage());
				}
			}
		});
	}

	public final void startActivityForContent(String contentType) {
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		intent.setType(contentType);
		// Storage migration is paused before leaving for an external picker. Request code 103 is
		// shared with the attach-file launch in startNewNote, so both results arrive under one
		// code.
		StorageMigrationJob.pauseService();
		startActivityForResult(intent, 103);
	}

	@Override
	public void startActivityForResult(final Intent intent, final int requestCode) {
		verifiedFragmentExit(requestCode, new Runnable() {
			@Override
			public void run() {
				NewNoteFragment.super.startActivityForResult(intent, requestCode);
			}
		});
	}

	public void startEditing(final @NonNull NoteIntent intent, final Map<String, Attachment> paramMap) {
		startEditing(intent, paramMap, false);
	}

	public void startGalleryActivity(Uri contentUri, int imgIndex) {
		if (isDeletedNote()) {
			ToastUtils.showToast(R.string.gallery_not_available_for_deleted_notes, Toast.LENGTH_LONG);
			return;
		}

		Intent intent3 = new Intent(mActivity, GalleryActivity.class);
		intent3.putExtra("GUID", getGuid());
		intent3.putExtra("EXTRA_NOTE_TITLE", mScreenTitle);
		intent3.putExtra("EXTRA_IMAGE_POSITION", imgIndex);
		intent3.putExtra("EXTRA_NOTE_NOT_EDITABLE", true);
		if (mIsLinked) {
			intent3.putExtra("LINKED_NB", mNotebookGuid);
		}
		if (contentUri != null) {
			try {
				intent3.putExtra("EXTRA_START_URI", contentUri);
			} catch (Exception e) {
				LOGGER.error("Exception while parsing image Uri", e);
			}
		}
		startActivity(intent3);
	}

	public final void startNewChecklist() {
		// The runnable runs 350 ms later, so it checks again that the fragment is still attached
		// and the toolbar views exist.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isAttachedToActivity()) {
					return;
				}

				if (mToolbarManager.getCheckboxButton() == null) { // views not initialized
					LOGGER.error("show() views not initialized, bailing");
					return;
				}
				mToolbarManager.showRichTextToolbar(true);
				if (mDraftNote != null) {
					// The title uses tomorrow's date: current time plus TimeUnit.DAYS.toMillis(1)
					// = 86,400,000 ms, in the locale's SHORT date format.
					mEditTextTitle.setText(String.format(((EvernoteFragmentActivity) mActivity).getString(R.string.todo_for_date), DateFormat
							.getDateInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)))));
					CharSequence defaultDraftContent = "<div><en-todo/></div>";
					// The single to-do fragment is wrapped into complete ENML before setRichText
					// takes it.
					defaultDraftContent = RichTextComposer.convertToCompleteENML((String) defaultDraftContent);

					LOGGER.debug("startNewChecklist(): setRichText");
					mEditTextContent.setRichText((String) defaultDraftContent, null, mDraftNote.getMetaInfo(), null);
					mEditTextContent.showKeyboard();
					View focusedView = mEditTextContent.findFocus();
					if (focusedView != null && focusedView instanceof EditText) {
						try {
							Utils.setKeyboardFocus((EditText) focusedView, 50);
						} catch (Exception e) {
							LOGGER.error("Failed to show the keyboard", e);
						}
					}
				}
			}
		}, 350);
	}

	public void startNewNote(Intent intent) {
		// Permissions are requested and the note is marked loaded before any action-specific work
		// below.
		askForAllPermissions(intent);
		setNoteIsLoaded();

		Runnable showContent = new Runnable() {

			@Override
			public void run() {
				mEditTextContent.requestRTCFocusOnContentLoaded();
				mEditTextContent.setVisibility(View.VISIBLE);
			}
		};
		// Camera actions show the editor content with a delay.
		if (isCameraAction(intent)) {
			// Camera actions wait 1000 ms before the editor is focused and shown; all other
			// actions show it at once.
			mHandler.postDelayed(showContent, 1000);
		} else {
			showContent.run();
		}

		// A new note has no stored rich text to load, so the latch is released here and anything
		// waiting on it proceeds.
		mbIsSimpleRichText = true;
		setIsNewNote(true);
		setNotebookName(mNotebookGuid);
		LOGGER.debug("startNewNote(): it is a new note, countDown rich text, considered done");
		mRichTextSuccessCountDownLatch.countDown();

		refreshActionBarCustomView();
		String action = intent.getAction();

		handleNoteContentHeaders(intent);

		if ("com.obnevio.everconnection.action.CREATE_NEW_NOTE".equals(action) || Intent.ACTION_VIEW.equals(action)) {
			addAttachmentsFromIntent(intent);
			handleMultishotResponse(getAccount(), intent, Activity.RESULT_OK, false);
		} else if ("com.obnevio.everconnection.action.NEW_SNAPSHOT".equals(action)) {
			// While the tutorial has a LAUNCH_MULTISHOT_AND_WAIT step loaded, the page camera
			// opens instead of the snapshot flow.
			if (mLoadedTutorialSteps.get(Tutorial.StepRef.LAUNCH_MULTISHOT_AND_WAIT) != null) {
				launchPageCamera();
			} else {
				startSnapshot();
			}
		} else if ("com.obnevio.everconnection.action.CREATE_NEW_NOTE_REMINDER".equals(action)) {
			mReminder.taskOrder = new Date();
			setNoteChanged();
			refreshToolbar();
			refreshReminderInfo();
			ToastUtils.showToast(R.string.reminder_added, Toast.LENGTH_LONG);
		} else if ("com.obnevio.everconnection.action.NEW_PAGE_CAMERA_SNAPSHOT".equals(action)) {
			// An extra that starts with "ocr" selects the OCR attachment path, which is saved as
			// the last attachment type.
			boolean isOcr = intent.getStringExtra("CAMERA_OCR_KEY").startsWith("ocr");
			if (!Global.features().isFeatureAvailable(mContext, FeatureUtil.FeatureList.PAGE_CAMERA, null)) {
				ToastUtils.showToast(((EvernoteFragmentActivity) mActivity).getResources().getString(R.string.multishot_camera_not_supported), Toast.LENGTH_LONG);
				GATracker.trackEvent("internal_android_show", "GoTakePageCamera_NA", "", 0);
			} else if (isOcr) {
				Pref.LAST_SELECTED_ATTACHMENT_TYPE.setValue(NoteAttachmentDialog.AttachmentType.OCR.getValue());
				mAttachmentMenuOpen = false;
				mLastAttachmentType = NoteAttachmentDialog.AttachmentType.OCR;
				((EvernoteFragmentActivity) mActivity).invalidateOptionsMenu();
				refreshFormattingBar();
				handleAttachmentType(NoteAttachmentDialog.AttachmentType.OCR);
			} else {
				GATracker.trackEvent("internal_android_show", "GoTakePageCamera_Widget", "", 0);
				launchPageCamera();
			}
		} else if ("com.obnevio.everconnection.action.NEW_VOICE_NOTE".equals(action)) {
			// Recording starts 1500 ms later, and only if the fragment is still attached by then.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAttachedToActivity()) {
						return;
					}
					handleVoiceRecord();
				}
			}, 1500);
		} else if ("com.obnevio.everconnection.action.NEW_ATTACHMENT_NOTE".equals(action)) {
			Intent newAttachIntent = getAttachFileIntent();
			addBonusGracePeriod(PinLockHelper.PinLockBonus.FILE_ATTACH);
			try {
				// A failed launch is dropped, so the note stays open with no attachment.
				startActivityForResult(newAttachIntent, 103);
			} catch (Exception e) {
				// ignored
			}
		} else if (Intent.ACTION_SEND.equals(action)) {
			addAttachmentsFromIntent(intent);
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			addAttachmentsFromIntent(intent);
		} else if ("com.obnevio.everconnection.action.NEW_HANDWRITING".equals(action)) {
			// Widget launches insert the ink after 100 ms; other launches insert it at once.
			if (intent.getBooleanExtra("extra_from_widget", false)) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mEditTextContent.insertNewInk();
					}
				}, 100);
			} else {
				mEditTextContent.insertNewInk();
			}
		} else if ("com.obnevio.everconnection.action.NEW_POST_IT_NOTE".equals(action)
				|| "com.obnevio.everconnection.action.NEW_BUSINESS_CARD_NOTE".equals(action)) {
			startSnapshot();
		} else if (NoteIntent.of(intent).getNoteType() == 13) {
			startNewChecklist();
		}

		if (getAccount().info().getNumberOfNotes() <= 1) {
			GATracker.trackEvent("nau", "note_editor_action", "new_note_shown");
		}
	}

	@MainThread
	public void startNoteInitTask(NewNoteFragment<TextComposer>.NoteInitTask callback) {
		// THREAD_POOL_EXECUTOR lets this init task run alongside other AsyncTasks rather than
		// queuing behind them.
		new GenericAsyncTask<>(callback).launch(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Start OCR for the selected or captured Image
	 */
	public final void startOcrIdentify(Uri data) {
		OcrEngine.getInstance().setOcrEditNote(null);
		OcrEngine.getInstance().startIdentify(data.toString());
	}

	public final boolean startPageCameraSnapshot() {
		// mIsCameraRunning is set only after the launch succeeds and is cleared on failure, so a
		// failed attempt does not block the next one.
		if (mIsCameraRunning) {
			// Avoid launching multiple page cameras, which would result user flow disturbed.
			return false;
		}
		
		Tutorial.StepImpl stepImpl = TutorialManager.INSTANCE.getCurrentTutorialStepImpl();
		try {
			Intent originalIntent = getManipulateIntent();
			if (originalIntent != null && originalIntent.getBooleanExtra("extra_from_widget", false)) {
				addBonusGracePeriod(PinLockHelper.PinLockBonus.SNAPSHOT_FROM_WIDGET);
			} else {
				addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
			}
			MemoryStatus.dumpMemoryInfo();
			Intent pageCameraIntent = new MagicIntent.Builder()
					.setNoteSize(getNoteSize()).setNoteGuid(mNewNote ? null : getNoteGuid()).setIsFromWidget(isFromWidget())
					.setAskForLocationPermission(Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue()).build().createIntent(mContext);
			TutorialCards.updateFeatureUsed(mActivity, TutorialCards.Feature.PAGECAMERA, true);
			StorageMigrationJob.pauseService();
			startActivityForResult(pageCameraIntent, 111);
			mIsCameraRunning = true;
			GATracker.trackEvent("internal_android_show", "GoTakePageCamera", "", 0);
			return true;
		} catch (Exception e) {
			// When the launch fails during the multishot-wait tutorial step, the tutorial is
			// aborted so it does not stay on that step.
			if (stepImpl != null && stepImpl.getStepRef() == Tutorial.StepRef.LAUNCH_MULTISHOT_AND_WAIT) {
				Tutorial currentTutorial = TutorialManager.INSTANCE.getCurrentTutorial();
				if (currentTutorial != null) {
					currentTutorial.abort();
				}
			}
			LOGGER.error("exception launching page camera", e);
			ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
			mResultUri = null;
			mIsCameraRunning = false;
			return false;
		}
	}

	public void startSimpleRichTextEditing(NoteIntent intent, Map<String, Attachment> paramMap) {
		startSimpleRichTextEditing(intent, paramMap, false);
	}

	/**
	 * Bring up single photo camera / Multishot camera (if authorized)
	 */
	public final void startSnapshot() {
		// Both camera paths set mIsCameraRunning only after a successful launch. The plain camera
		// path never sets it.
		if (mIsCameraRunning) {
			// Avoid launching multiple snapshot intents, which would result user flow disturbed.
			return;
		}
		
		// Without a camera, the image picker opens instead.
		if (!Global.features().hasCamera(mContext)) {
			startActivityForContent("image/*");
			return;
		}
		
		if (Global.features().isFeatureAvailable(mContext, FeatureUtil.FeatureList.MULTISHOT_CAMERA, null)
				&& Global.features().isMultishotCameraEnabled(mContext)) {
			try {
				if (isFromWidget()) {
					addBonusGracePeriod(PinLockHelper.PinLockBonus.SNAPSHOT_FROM_WIDGET);
				} else {
					addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
				}
				MemoryStatus.dumpMemoryInfo();
				loadTagInfoSettingsAsync();
				TutorialCards.updateFeatureUsed(mActivity, TutorialCards.Feature.SNAPSHOT, true);
				Intent multishotIntent = new MagicIntent.Builder()
						.setNotebookMetaData(new NotebookMetaData(mNotebookGuid, null, mIsLinked, mIsBusinessNote, mUseDefaultBusinessCardNotebook))
						.setTags(mTagList).setNoteSize(getNoteSize()).setNoteGuid(getNoteGuid()).setIsFromWidget(isFromWidget())
						.setAskForLocationPermission(Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue())
						.build().createIntent(mContext);
				StorageMigrationJob.pauseService();
				startActivityForResult(multishotIntent, 110);
				mIsCameraRunning = true;
				GATracker.trackPageView("/multishotCamera");
			} catch (Exception e) {
				LOGGER.error("exception launching multishot camera", e);
				ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
				mResultUri = null;
				mIsCameraRunning = false;
				return;
			}
			GATracker.trackEvent("internal_android_show", "GoTakeMultishotPicture", "", 0);
		} else {
			// Each missing permission is requested on its own and the method returns, so the
			// snapshot must be started again after it is granted. Only the storage request sets
			// mAskedForExternalStorageForCamera.
			if (!PermissionManager.instance().hasPermission(Permission.CAMERA)) {
				PermissionManager.instance().askForPermissionAsync(Permission.CAMERA, mActivity);
				return;
			}
			if (!PermissionManager.instance().hasPermission(Permission.STORAGE)) {
				PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, mActivity);
				mAskedForExternalStorageForCamera = true;
				return;
			}
			Intent cameraIntent = new Intent();
			try {
				// The camera writes its picture to this Uri; with no file, nothing is launched.
				mResultUri = Utils.createNewPictureFile(true);
				if (mResultUri == null) {
					ToastUtils.showToast(R.string.no_pic_captured, Toast.LENGTH_LONG);
					return;
				}
				LOGGER.info("handleSnapshot()::mResultUri" + mResultUri);
			} catch (Exception e) {
				// ignored
			}
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mResultUri);
			cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				StorageMigrationJob.pauseService();
				startActivityForResult(cameraIntent, 102);
				GATracker.trackPageView("/phoneCamera");

				// remember the newest image in the media store
				new Thread(new Runnable() {
					@Override
					public void run() {
						Cursor c = null;
						final long picId;
						final long dateTaken;
						try {
							c = Evernote.getEvernoteApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN}, null, null, MediaStore.Images.ImageColumns._ID + " DESC , " + MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
							if (c != null && c.moveToFirst() && c.getCount() > 0) {
								picId = c.getLong(0);
								dateTaken = c.getLong(1);
								// The values are handed to the main-thread handler, so mLastPicId
								// and mLastPicDateTaken are written only there.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mLastPicId = picId;
										mLastPicDateTaken = dateTaken;
										LOGGER.debug("startSnapshot()::mLastPicId=" + mLastPicId + "::mLastPicDateTaken=" + mLastPicDateTaken);
									}
								});
							}
						} catch (Exception ex) {
							// nothing. this is just so startSnapshot doesn't crash
						} finally {
							if (c != null) {
								c.close();
							}
						}
					}
				}).start();
			}
			catch (Exception e) {
				LOGGER.error("exception launching normal camera", e);
				ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
				mResultUri = null;
				return;
			}
			GATracker.trackEvent("internal_android_show", "GoTakePicture", "", 0);
		}
	}

	public void startTimer() {
		TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote", "recording", "", getNoteGuid());
		mRecordingController.startTimer();
		// Message 203 is posted 1000 ms after the recording timer starts.
		mHandler.sendEmptyMessageDelayed(203, 1000);
	}

}
