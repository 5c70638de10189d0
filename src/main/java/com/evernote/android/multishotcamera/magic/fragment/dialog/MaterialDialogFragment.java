/*
 * A fragment that shows a dialog layout inside the camera activity and tells a hosting
 * BaseMagicCameraActivity that its preview is hidden for as long as the fragment is shown.
 * onAttach reports the preview hidden, and dismiss reports it visible again before removing the
 * fragment through ActivityVisibilityHelper. The view getters look up child TextViews inside
 * mDialogContainer and cache them. onViewCreated sets that container and onDestroyView clears it,
 * so the getters work only between those two callbacks.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.fragment.BackPressFragment;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;

public class MaterialDialogFragment extends Fragment implements BackPressFragment {

    public View mDialogContainer;

    private BaseMagicCameraActivity mActivity;

    private TextView mTitleView;
    private TextView mMessageView;

    private TextView mPositiveView;
    private TextView mNegativeView;

    /**
     * When the host is not a BaseMagicCameraActivity, mActivity stays null and dismiss only
     * removes the fragment.
     */
    public void dismiss() {
        if (mActivity != null) {
            mActivity.onPreviewHidden(false);
        }
        ActivityVisibilityHelper.get(getActivity()).removeFragment(this, 4099);
    }

    @NonNull
    public TextView getMessageView() {
        // Before onViewCreated or after onDestroyView, mDialogContainer is null and this lookup
        // throws a NullPointerException.
        if (mMessageView == null) {
            mMessageView = mDialogContainer.findViewById(R.id.textView_message);
        }
        return mMessageView;
    }

    @NonNull
    public TextView getNegativeView() {
        if (mNegativeView == null) {
            mNegativeView = mDialogContainer.findViewById(R.id.textView_negative);
        }
        return mNegativeView;
    }

    @NonNull
    public TextView getPositiveView() {
        if (mPositiveView == null) {
            mPositiveView = mDialogContainer.findViewById(R.id.textView_positive);
        }
        return mPositiveView;
    }

    @NonNull
    public TextView getTitleView() {
        if (mTitleView == null) {
            mTitleView = mDialogContainer.findViewById(R.id.textView_title);
        }
        return mTitleView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BaseMagicCameraActivity) {
            mActivity = ((BaseMagicCameraActivity) context);
            mActivity.onPreviewHidden(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        dismiss();
        // Returning true marks the back press as handled, so it goes no further than closing this
        // dialog.
        return true;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_activity_material_dialog, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clearing the cached views makes the getters look them up again in a recreated layout
        // instead of returning views from the destroyed one.
        mDialogContainer = null;
        mTitleView = null;
        mMessageView = null;
        mPositiveView = null;
        mNegativeView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The container is looked up inside the layout inflated by onCreateView.
        mDialogContainer = view.findViewById(R.id.container);
    }
}
