package com.evernote.ui.note;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import androidx.annotation.UiThread;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.event.ActivateAppCeEvent;
import com.evernote.android.ce.event.FormDialogResponse;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivityKt;
import com.evernote.android.ce.javascript.templategallery.TemplateType;
import com.evernote.audio.AudioController;
import com.evernote.audio.AudioPlayerUI;
import com.evernote.client.tracker.GATracker;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaveInterface;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity;
import com.evernote.properties.ReleaseProperties;
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil;
import com.evernote.sharing.qzone.QzoneTaskContract;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.templates.gallery.TemplateGalleryActivity;
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult;
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult;
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.evernote.validation.ValidationResult;
import com.obnevio.everconnection.R;
import com.obnevio.paywall.discount.manager.PayWallDiscountManager;
import com.obnevio.rxbus.RxBus;
import com.obnevio.summary.SummaryManager;
import com.obnevio.utils.AccountUtils;
import java.util.List;

/**
 * 整个文件将NewNoteFragment泛型为了RichTextComposerCe
 */
public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe>
		implements StretchScrollView.ScrollChangedListener, QzoneTaskContract.View {

	public static final Logger LOGGER = Logger.getLogger(CeNoteFragment.class);

	public boolean hasPublished;

	public QzoneTaskContract.Presenter qzonePresenter;

    public boolean mInEditMode = false;
    public boolean mReloadOnResume = false;

	public View mUndoOverlayButton, mRedoOverlayButton;
	public View mUndoRedoOverlayGroup;
	public ViewStub rteToastStub;

	public AudioController mAudioController;

	public Context mAppContext;

	public FindInNoteControl mFindInNoteControl;

	public boolean isShowKeyBoard = false;


	@Override
	public DraftSaveInterface newSaveDraftInterface() {
		return new DefaultDraftInterface() {
			// The draft counts as changed if either the base check or the editor's dirty state
			// says so.
			@Override
			public boolean isContentChanged() {
				if (super.isContentChanged()) {
					return true;
				}

				LOGGER.debug("DraftInterface: isContentChanged : mEditTextContent.verifyDirtyState() = true");
				// Reached only when the base check finds no change. blockingGet blocks the calling
				// thread until the editor reports its dirty state, so a slow editor stalls the
				// draft save.
				return (Boolean) ((RichTextComposerCe) mEditTextContent).verifyDirtyState().blockingGet();
			}
		};
	}

	@Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // For request 118, focus is restored only when an item came back and it is not
        // full_screen_off. With null data from 118, focus is left alone. Every other request code
        // always restores focus.
        if (requestCode != 118 || (data != null && data.getIntExtra("item_id", 0) != R.id.full_screen_off)) {
            if (mEditTextContent != null) {
				mEditTextContent.restoreEditorFocusIfNecessary();
			}
        }

		switch (requestCode) {
            case 118: {
                // item picked in the note menu activity
                if (data != null) {
                    // A missing item_id arrives as 0.
                    onOptionsItemSelectedById(data.getIntExtra("item_id", 0));
                }
                break;
            }

			case 4: {
				// notebook chosen for a copy of the note
				if (resultCode == Activity.RESULT_OK && data != null) {
					final String targetNotebookGuid = data.getStringExtra("EXTRA_NB_GUID");
					final boolean isTargetLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
					String notebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
					// Falls back to the co-space name when the notebook title is null or empty.
					final String targetNotebookTitle = TextUtils.isEmpty(notebookTitle)
							? data.getStringExtra("EXTRA_CO_SPACE_NAME") : notebookTitle;
					final String targetCoSpaceId = data.getStringExtra("EXTRA_CO_SPACE_ID");
					final String targetCoSpaceNotebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
					// With a draft in progress, the note is saved and synced before the copy is
					// made, so the copy holds the latest edits.
					if (mDraftNote == null) {
						duplicateSavedNote(targetNotebookGuid, isTargetLinked, targetNotebookTitle, targetCoSpaceId,
								targetCoSpaceNotebookId);
					} else {
						final Runnable onSuccess = new Runnable() {
							@Override
							public void run() {
								// The copy is posted to mHandler instead of running on whatever
								// thread reports save success.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										duplicateSavedNote(targetNotebookGuid, isTargetLinked, targetNotebookTitle,
												targetCoSpaceId, targetCoSpaceNotebookId);
									}
								});
							}
						};
						saveAndSync(false, onSuccess, new MyBgSyncSaveCallbackExtended() {
							@Override
							public void onSaveAborted(ValidationResult result) {
								// An unchanged note has nothing to save, so this counts as
								// success. The saving dialog is dismissed and the copy goes ahead.
								if (result != null && result.resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED) {
									dismissDialog();
									onSuccess.run();
								} else {
									super.onSaveAborted(result);
								}
							}
						}, R.string.saving_note);
					}
				}
				break;
			}

			case 928: {
				FormDialogResponse response = FormDialogRequestActivityKt.getFormDialogResponse(data);
				this.mEditTextContent.onCeEvent(response);
				break;
			}

			case 1002: {
				if (resultCode == Activity.RESULT_OK && data != null) {
					ActivateAppCeEvent event = TemplateGalleryActivity.getActivateAppCeEventFromResult(data);
					this.mEditTextContent.onCeEvent(event);
				}
				break;
			}
			case 1003:
				if (resultCode == Activity.RESULT_OK && data != null) {
					TemplateApplyResult result = TemplateGalleryActivity.getTemplateApplyResultFromResult(data);
					if (result != null) {

						// A note result opens that note with CLEAR_TOP and NEW_TASK and closes
						// this screen. A super note is tagged through the SOURCE extra.
						if (result instanceof TemplateNoteApplyResult) {
							TemplateNoteApplyResult templateNoteResult = (TemplateNoteApplyResult) result;
							Intent intent = new Intent(getContext(),
									NavigationManager.NoteView.getActivityClass());
							intent.putExtra("note_guid", templateNoteResult.getNoteGuid());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							if (templateNoteResult.isSuperNote()) {
								intent.putExtra("SOURCE", ContentClassUtil.SUPER_NOTE_CONTENT_CLASS);
							}
							startActivity(intent);
							if (getActivity() != null) {
								getActivity().finish();
							}

						} else if (result instanceof TemplateSpaceApplyResult) {
							TemplateSpaceApplyResult templateSpaceResult = (TemplateSpaceApplyResult) result;
							CooperationSpaceDetailActivity.start(
									getContext(),
									templateSpaceResult.getSpaceGuid(),
									templateSpaceResult.getSpaceName());
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					}
				}

				break;
			// Reloads only when launchTemplates set the flag. The draft is cleared before
			// initExistingNote runs, and the flag is reset so the reload happens once.
			case 120:
				if (mReloadOnResume)
				{
					LOGGER.debug("#####$$$$$$$ SET TO NULL: CE_NOTE_LINK");
					setDraft(null);
					initExistingNote();
					mReloadOnResume = false;
				}
				break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
			   break;
        }
    }

	@Override
	public void onCancelDecryptDialog(EditText decryptTextEditor) {

		// outside edit mode the keyboard is hidden when the decrypt dialog is cancelled
		if (!isInEditMode()) {
			LOGGER.debug("onCancelDecryptDialog(): hide Keyboard");
			KeyboardUtil.hideKeyboardWithView(mActivity, decryptTextEditor);
		}

		super.onCancelDecryptDialog(decryptTextEditor);
	}

	@Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
		captureOverflowButton();
	}


    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mAppContext = Evernote.getEvernoteApplicationContext();

        // Registered here and unregistered in onDestroy. The network receiver and listeners are
        // paired the same way.
        RxBus.getInstance().register(this);

        registerListeners_2();
        registerNetworkChangedReceiver();
		PayWallDiscountManager.INSTANCE.pullDataActively();
    }

    @Override
	public Dialog onCreateDialog(int id) {
		// Dialogs here are built only for ids the base class did not handle. Unknown ids return
		// null.
		Dialog dialog = super.onCreateDialog(id);
		if (dialog == null) {
			switch (id) {
				// note statistics
				case 3438: {
					String stats =mEditTextContent.getFormattedNoteStats();
					ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
					return  builder.setTitle(R.string.note_stats)
						   .setMessage(Html.fromHtml(stats))
						   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int which) {
								   dialog.dismiss();
							   }
						   })
						   .setOnCancelListener(new DialogInterface.OnCancelListener() {
							   public void onCancel(DialogInterface dialog) {
								   dialog.dismiss();
							   }
						   }).create();
				}
				// content rendering error
				case 3439: {
					ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
					return  builder.setTitle(R.string.error)
						   .setMessage(R.string.render_error)
						   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									discardUnsavedNoteAndExit();
							   }
						   }).create();
				}
				// Qzone share
				case 3440:
					dialog = qzonePresenter.createShareDialog();
					break;

				// content still loading
				case 3441:
					ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
					builder.setTitle(R.string.note_still_loading_dlg_title)
					 	   .setMessage(R.string.note_still_loading_dlg_message)
						   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								LOGGER.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'YES' button clicked ");
								dialog.dismiss();
								((RichTextComposerCe)mEditTextContent).switchContentLoadingState(RichTextComposerCe.ContentLoadingState.CONTINUE_AFTER_INTEMEDIATE_DIALOG);
								}
						   })
						   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								LOGGER.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'NO' button clicked ");
								dialog.dismiss();
								discardUnsavedNoteAndExit();
                       			}
						   })
						   .setCancelable(false)
						   .setOnKeyListener(new DialogInterface.OnKeyListener()
									{
										@Override
										public boolean onKey(final DialogInterface dialog, final int keyCode,
																final KeyEvent event)
									{
										// The dialog cannot be cancelled, so Back is handled here
										// on ACTION_DOWN only. Back continues loading like "yes"
										// rather than discarding like "no". Returning true
										// consumes the key.
										if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
										{
											LOGGER.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'BACK' button clicked ");
											dialog.dismiss();
											((RichTextComposerCe)mEditTextContent).switchContentLoadingState(RichTextComposerCe.ContentLoadingState.CONTINUE_AFTER_INTEMEDIATE_DIALOG);
											return true;
										}
										return false;
									}
									});
					dialog = builder.create();
					break;

			}
		}

		return dialog;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		if (mFindInNoteControl != null) {
			mFindInNoteControl.attachToMenu(menu);

			// If a findInNote is pending, continue the finder operation
			if (mFindingInNote) {
				mFindInNoteControl.startFindInNote();
			}
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Flags saved in the instance state are read before super.onCreateView builds the view.
		// Each one defaults to false when absent.
		if (savedInstanceState != null) {
			setIsUserEditing(savedInstanceState.getBoolean("CE_USER_IS_EDITING", false), true, false);
			mInEditMode = savedInstanceState.getBoolean("CE_IN_EDIT_MODE", false);
			mFindingInNote = savedInstanceState.getBoolean("SI_IS_FINDING_IN_NOTE", false);
		}

        View view = super.onCreateView(inflater, container, savedInstanceState);

		mFindInNoteControl = new FindInNoteControl(savedInstanceState);

		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				undoRedoResetFadeOut(true, true);
				// The undo and redo buttons act through the menu handler, using their view id as
				// the item id.
				CeNoteFragment.this.onOptionsItemSelectedById(v.getId());
			}
		};

		View.OnTouchListener otl = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_HOVER_ENTER:
						undoRedoResetFadeOut(true, false);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_HOVER_EXIT:
						undoRedoResetFadeOut(false, true);
						break;
				}
				// Returning false lets the click listener still receive the touch.
				return false;
			}
		};
		// Assumes the fragment is attached to an activity at this point.
		if(getActivity().getIntent()!= null){
			isShowKeyBoard = getActivity().getIntent().getBooleanExtra("intent_param_pad_land_fragment_to_activity_click",false);
		}
		AudioPlayerUI playerUI = (AudioPlayerUI) view.findViewById(R.id.audio_player);
		mAudioController = new AudioController(playerUI,true);
		mUndoRedoOverlayGroup = view.findViewById(R.id.undo_redo_container);

		mUndoOverlayButton = mUndoRedoOverlayGroup.findViewById(R.id.undo_btn);
		mUndoOverlayButton.setOnClickListener(ocl);
		mUndoOverlayButton.setOnTouchListener(otl);

		mRedoOverlayButton = mUndoRedoOverlayGroup.findViewById(R.id.redo_btn);
		mRedoOverlayButton.setOnClickListener(ocl);
		mRedoOverlayButton.setOnTouchListener(otl);

		rteToastStub = (ViewStub) view.findViewById(R.id.rte_toast);

		mEditTextTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				updateEditSkittleAppearance();
			}
		});
		setKeyboardShortcutListeners();
		showCoSpaceFailedToast();

        return view;
    }



	@Override
	public void onDestroy() {
		SummaryManager.INSTANCE.onCancelRequest();
        unregisterNetworkChangedReceiver();
        unregisterListeners_2();
        super.onDestroy();
        RxBus.getInstance().unregister(this);
		if (mAudioController != null) {
			mAudioController.stop();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the finder is open, Back only collapses it and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If we are finding in note, exit the finder first
			if (mFindingInNote && mFindInNoteControl != null) {
				mFindInNoteControl.collapse();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			onOverflowButtonClick();
			return true;
		}

		// The find shortcut is checked before the editor sees the key, and the editor gets it
		// before the base class.
		if (isFindInNoteKeyShortcut(keyCode, event)) {
			toggleFindInNote();
			return true;
		}

		if (mEditTextContent != null && mEditTextContent.onKeyDown(keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

    @Override
    public int mainLayoutId() {
		// Tablets get their own layout.
		return TabletUtil.isTablet() ? R.layout.ce_new_note_layout_tablet : R.layout.ce_new_note_layout;
    }

    @UiThread
	public final void onNewNoteUploaded() {
		// Runs its updates only the first time. After setIsNewNote(false), later calls do nothing.
		if (isNewNote()) {
			setIsNewNote(false);
			mActivity.invalidateOptionsMenu();
			refreshInternalToolbar();

			Activity a = Global.visibility().getActivityOnScreen();
			// Keeps the right drawer menu in step if it is the screen currently showing.
			if (a instanceof RightDrawerCeMenuActivity) {
				((RightDrawerCeMenuActivity) a).updateStates(getToolbarMenuStates());
			}
		}
    }

    @Override
	public void minusNoteAttachmentSize(String noteGuid, long plusSize) {
		super.minusNoteAttachmentSize(noteGuid, plusSize);
    }

	@Override
	public void onNoteShareClicked() {
		GATracker.trackEvent("note_share", "click_note_share", "");
		if (hasPendingActions()) {
			LOGGER.debug("onNoteShareClicked(): Pending actions exist, ignoring tap");
		} else {
			// Sharing goes ahead at once only if the note is saved, exists on the server and is
			// not dirty. Otherwise it is saved and synced first, and the same share logic runs
			// from the success callback.
			if (mModificationManager.isNoteSaved() && isExistsOnServer() && !isDirty()) {
				if (interceptNoteShare()) {
					showConvertRteConfirmDialog();
				} else {
					super.onNoteShareClicked();
				}
			} else {
                final Runnable l = new Runnable() {
					@Override
					public void run() {
						if (interceptNoteShare()) {
							showConvertRteConfirmDialog();
						} else {
							CeNoteFragment.super.onNoteShareClicked();
						}
					}

				};

				saveAndSync(true, l, new MyBgSyncSaveCallbackExtended() {
					@Override
					public void onBgSyncAborted() {
						LOGGER.debug("onNoteShareClicked::onBgSyncAborted");
						// If the note already reached the server, the share still finishes even
						// though the background sync stopped.
						if (isExistsOnServer()) {
							finishProcess();
						} else {
							super.onBgSyncAborted();
							ToastUtils.showToast(R.string.note_not_synced_try_again);
						}
					}

					@Override
					public void onSaveAborted(ValidationResult result) {
						LOGGER.debug("onNoteShareClicked::onSaveAborted");
						// An empty note gets a toast, and an unchanged note shares as if the save
						// succeeded. Other non-null results end here without calling super. Only a
						// null result reaches super.
						if (result != null) {
							if (result.resultType == ValidationResult.ResultType.ERROR_EMPTY_NOTE) {
								dismissDialog();
								ToastUtils.showToast(R.string.note_is_empty_share);
							} else if (result.resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED) {
								l.run();
							}
							return;
						}
						super.onSaveAborted(result);
					}
				}, R.string.saving_note);
            }
        }
    }



	public void onNoteLinkClicked() {
		// Copying a link needs the note on the server, so an unsynced note is saved and synced
		// first.
		if (!isExistsOnServer()) {
			saveAndSync(true, new Runnable() {
				@Override
				public void run() {
					doCopyLink();
				}
			});
		} else {
			doCopyLink();
		}
	}

	/**
	 * Checks whether the note has an ink resource.
	 */
	public final boolean isWinInkNote() {
		// Returns false for a missing note, no resources, or any exception while reading them.
		if(null == mNote) {
			return false;
		} else {
			try {
				List<DraftResource> resource = mNote.allResources();
				if(resource == null || resource.size() == 0) {
					return false;
				}
				for(DraftResource dr : resource) {
					// True as soon as any resource has the ink MIME type.
					if(TextUtils.equals(dr.mMime, "application/vnd.evernote.ink")) {
						return true;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	public final void judgePublishOperation() {

		// Acts as a toggle: a published note is unpublished, otherwise a publish preview starts.
		if (hasPublished) {
			cancelPublish();
		} else {
			startPreviewPublish();
		}
	}



	public void launchRteCustomerSupport() {
		String username = getAccount().info().getUsername();
		Uri url = Uri.parse("https://help.example/hc/articles/rte");

		// The extra query parameters are added only for a China profile. Other profiles get the
		// bare help URL.
		if(getAccount().info().isChinaProfile()){
			url = url.buildUpon().appendQueryParameter("application", "YXBJAndroidNew").appendQueryParameter("application_version",
					ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).getProperty(ReleaseProperties.Property.REVISION))
					.appendQueryParameter("requestor_username", username).build();
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, url);
		mActivity.startActivity(intent);
	}

	public void launchTemplates() {
		// Set before the gallery opens so that request 120 in onActivityResult reloads the note
		// afterwards.
		mReloadOnResume = true;
		AccountUtils.AccountType accountType = AccountUtils.INSTANCE.getAccountType();
		// Business and EN accounts get the UNO template gallery. Every other account type gets the
		// super note templates, with co-space details.
		if (accountType == AccountUtils.AccountType.BUSINESS_BUSINESS
				|| accountType == AccountUtils.AccountType.BUSINESS_PERSIONAL
				|| accountType == AccountUtils.AccountType.EN) {
			TemplateGalleryActivity.launchTemplates(this, getNoteGuid(),
					getNotebookGuid(), isNewNote(), TemplateType.UNO, isLinked());
		} else {
			TemplateGalleryActivity.launchSupernoteTemplates(this, getNoteGuid(), getNotebookGuid(),
					getCoSpaceId(), getCoSpaceNotebookId(), mNewNote, true, isLinked());
		}
	}
}
