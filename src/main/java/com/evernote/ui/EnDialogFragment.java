/*
 * Dialog fragment base that gives subclasses a typed reference to the host activity and to the
 * account it provides. The host context must be both a T and an AccountDependent, or onAttach
 * fails with a ClassCastException. While no host has been attached, getAccount falls back to the
 * global account manager.
 */
package com.evernote.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evernote.client.AppAccount;
import com.evernote.util.Global;

public class EnDialogFragment<T extends BetterFragmentActivity> extends DialogFragment {

  public T mActivity;
  public AppAccountProviderPlugin.AccountDependent mAccountDependent;

  @NonNull
  public final AppAccount getAccount() {
    return mAccountDependent != null ? mAccountDependent.getAccount() : Global.accountManager().getAccount();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mActivity = (T) getActivity();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mActivity = (T) context;
    mAccountDependent = (AppAccountProviderPlugin.AccountDependent) context;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mActivity = (T) getActivity();
  }
}
