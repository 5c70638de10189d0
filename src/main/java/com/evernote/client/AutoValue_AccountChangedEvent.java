/*
 * Immutable value type for an account-changed event, carrying the current account and whether the
 * UI should refresh, with equality and hashing based on both fields.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class AutoValue_AccountChangedEvent extends AccountChangedEvent {

  public final AppAccount currentAccount;
  public final boolean shouldRefreshUI;

  public AutoValue_AccountChangedEvent(
      AppAccount currentAccount,
      boolean shouldRefreshUI) {
    // A null account is rejected here, which lets equals and hashCode use it without null checks.
    Objects.requireNonNull(currentAccount, "Null currentAccount");
    this.currentAccount = currentAccount;
    this.shouldRefreshUI = shouldRefreshUI;
  }

  @NonNull
  @Override
  public AppAccount currentAccount() {
    return currentAccount;
  }

  @Override
  public boolean shouldRefreshUI() {
    return shouldRefreshUI;
  }

  @Override
  public String toString() {
    return "AccountChangedEvent{"
        + "currentAccount=" + currentAccount + ", "
        + "shouldRefreshUI=" + shouldRefreshUI
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any AccountChangedEvent, not only this class, can compare equal, because the other side is
    // read through its accessors.
    if (o instanceof AccountChangedEvent) {
      AccountChangedEvent that = (AccountChangedEvent) o;
      return this.currentAccount.equals(that.currentAccount())
          && this.shouldRefreshUI == that.shouldRefreshUI();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= currentAccount.hashCode();
    h$ *= 1000003;
    // Fields are mixed by multiplying by 1000003 and xoring each one in; 1231 and 1237 are the
    // values Boolean.hashCode uses for true and false.
    h$ ^= shouldRefreshUI ? 1231 : 1237;
    return h$;
  }
}
