/*
 * Declares what a host can do with a floating create-note control: inflate it, slide it in and
 * out, open and close it, save and restore its state, and route key and scroll events to it. It
 * also declares the listener through which the control reports item clicks, main-button presses
 * and changes to its open state.
 */
package com.evernote.ui.skittles;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ISkittles {

    void slideUp();

    void slideIn();

    void slideInImmediate();

    void slideDown();

    void slideOut();

    void showCreateNoteDialog(Intent skittleItemIntent);

    boolean isOpen();

    void setEnabled(boolean isEnabled);

    boolean isInteractable();

    void toggleOpenState(boolean fromLongPress);

    void setVisibility(int visibility);

    void reinflate(boolean fromConfigChange);

    void onSaveInstanceState(@NonNull Bundle stateBundle);

    void onRestoreSavedInstanceState(@NonNull Bundle savedInstanceState);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * Both this method and configureClickBehavior return an ISkittles, so a host can write
     * inflate(activity, root).configureClickBehavior(listener) as one expression.
     */
    ISkittles inflate(Activity activity, ViewGroup rootView);

    ISkittles configureClickBehavior(SkittlesListener listener);

    void removeFromParent();

    void onDestroy();

    void setTipVisibility(boolean show, boolean animateShow);

    void setIsBusiness(boolean isBusiness);

    boolean onKeyDown(int keyCode, KeyEvent event);

    @IdRes
    int getMainFabViewIdForSpotlight();

    void setCoSpaceInfo(@NonNull String id, @Nullable String name);

    AbsListView.OnScrollListener buildScrollListener();

    /**
     * Only onMainButtonClick stays abstract, so a subclass must supply it. Item clicks, long
     * presses and collapse changes do nothing unless overridden.
     */
    abstract class SkittlesAdapter implements SkittlesListener {
        @Override
        public void onItemClick(@NonNull View view, @NonNull NoteType itemType) {
        }

        @Override
        public void onMainButtonLongPress() {
        }

        @Override
        public void onCollapseChange(boolean isOpen) {
        }
    }

    /**
     * The tapped item's view arrives together with its NoteType. The open state arrives as a
     * boolean each time it changes.
     */
    interface SkittlesListener {

        void onItemClick(@NonNull View view, @NonNull NoteType itemType);

        void onMainButtonClick();

        void onMainButtonLongPress();

        void onCollapseChange(boolean isOpen);

    }
}
