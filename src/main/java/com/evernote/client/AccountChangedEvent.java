/*
 * Immutable event carrying the account that is now current and whether the UI should refresh.
 * AutoValue generates its equals, hashCode and toString, and rejects a null account when create
 * builds it.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class AccountChangedEvent {

    @NonNull
    public abstract AppAccount currentAccount();

    public abstract boolean shouldRefreshUI();

    public static AccountChangedEvent create(AppAccount account, boolean shouldRefreshUI) {
        return new AutoValue_AccountChangedEvent(account, shouldRefreshUI);
    }

}
