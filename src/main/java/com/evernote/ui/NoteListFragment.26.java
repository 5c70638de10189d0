package com.evernote.ui;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.everconnection.R;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class NoteListFragment extends EvernoteFragment
		implements
		EntityHelper.HelperRefreshListener,
		ShortcutUtils.ShortcutModifiedListener,
		MessageManager.CardHolder,
		Tutorial.TutorialHandler,
		NoteListEventInterface,
		PullToRefreshSupport,
		ViewOptionsHelper.ViewOptionsProvider,
		ProgressAsyncTask.Callback,
		ActionBarInterface,
		FreshmanChecker.OnFreshCheckedListener {

	public interface FragmentOrientationListener {
		public void configurationChanged(Configuration newConfig, int mOrientation);
	}

	public interface NoteListListener {

		public int noteListUpdated(NotesHelper noteListHelper, int count, String timeElapsed);

	}

	/**
	 * With SOURCE retention this annotation has no effect at run time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface RefreshCursorLevel {}

	public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

	public MaterialTapTargetPrompt mTutorialTargetPrompt;
	public TutorialTargetPromptCallback mTutorialTargetPromptCallback;

    public class TutorialTargetPromptCallback implements MaterialTapTargetPrompt.OnHidePromptListener,
            MaterialTapTargetPrompt.ViewFinder {

        @NonNull
        public final Tutorial.StepImpl mStepImpl;
        public boolean mOnHidePromptCalled;
        public boolean mSuccess;
        public boolean mComplete;

        private TutorialTargetPromptCallback(@NonNull Tutorial.StepImpl step) {
            mStepImpl = step;
        }

        @Override
        public View findView() {
            // Returning null here means no target view was found for the prompt.
            if (mActivity == null) {
                LOGGER.error("mActivity is null");
                return null;
            }
            EvernoteFragmentActivity activity = (EvernoteFragmentActivity) mActivity;
            final View skittle = activity.findViewById(R.id.skittle_0);
            if (skittle == null) {
                LOGGER.error("Click skittle target is null");
                return null;
            }
            final View target = skittle.findViewById(R.id.msl_icon);
            if (target == null) {
                LOGGER.error("Click skittle target is null");
                return null;
            }
            final int[] locationOnScreen = ViewUtil.getLocationOnScreen(target);
            // A zero coordinate only logs a warning; the target is still returned.
            if (locationOnScreen[0] == 0 || locationOnScreen[1] == 0) {
                LOGGER.warn("Click skittle target location is 0");
            }
            return target;
        }

        @Override
        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
            // Only records the tap result here; the step is updated once the hide finishes.
            mSuccess = tappedTarget;
            mOnHidePromptCalled = true;
        }

        @Override
        public void onHidePromptComplete() {
            // Completion can be reported more than once, so only the first call updates the step,
            // the shared fields and the loaded-step set.
            if (mComplete) {
                LOGGER.error("Prompt already complete");
                return;
            }
            mComplete = true;

            // Cleared only when it still points at this callback, so a newer prompt's callback is
            // never dropped.
            if (mTutorialTargetPromptCallback == this) {
                mTutorialTargetPromptCallback = null;
            }

            // Without a hide event there is no tap result, so the step is neither marked complete
            // nor failed and stays loaded.
            if (!mOnHidePromptCalled) {
                return;
            }

            resetSkittleFleEventTracked();

            // A tap on the target opens the skittles before the step is marked complete.
            if (mSuccess) {
                mSkittles.toggleOpenState(true);

                if (mStepImpl.getStepRef() == Tutorial.StepRef.SKITTLE_CLICK_PLUS) {
                    GATracker.trackEvent("nau", "FLE", "fab_tap");
                }

                mStepImpl.markComplete();
            } else {
                mStepImpl.markFailure();
                // On failure the empty view is shown again if one is attached.
                if (mEmptyViewHolder != null) {
                    AnimatorCompat.visibility(mEmptyViewHolder, View.VISIBLE);
                }
            }

            mLoadedTutorialSteps.remove(mStepImpl.getStepRef());
            mTutorialTargetPrompt = null;
        }
    }

    public ISkittles mSkittles;

    @Override
    public boolean shouldShowSkittle() {
        return true;
    }

    @Override
    public boolean shouldListenSharedPreferencesChange() {
        return true;
    }

    @Override
    public void refreshCardViews() {}

    public void startMultiSelectNoteActionMode() {

    }

    @Override
    public void onServerCheckerFail() {}

    public void refreshPromoCard() {}

    /**
     * Throws the given throwable without declaring it as a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable is thrown unchanged; the
        // RuntimeException return type lets callers write "throw rethrow$(e)".
        throw (T) thrown;
    }

    public ViewGroup mEmptyViewHolder;

}
