/*
 * Declares the abstract connector that shared code uses to query the host app's session: the
 * logged-in user, business or personal context, service level, and PIN lock hooks keyed by class
 * name. Concrete instances come from a Factory that is given a context and an optional intent.
 */
package com.evernote.common.app.connector;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.edam.type.ServiceLevel;

public abstract class EvernoteAppService {

    /**
     * Gets the currently logged in user id.
     */
    public abstract int getUserId();

    /**
     * @return {@code true} if currently a business context is selected; otherwise, {@code false}
     */
    public abstract boolean isBusinessContext();

    /**
     * @return {@code true} if currently a personal context is selected; otherwise, {@code false}
     */
    public boolean isPersonalContext() {
        // Personal is defined as the complement of business, so subclasses implement only
        // isBusinessContext.
        return !isBusinessContext();
    }

    /**
     * Returns {@code true} if there is an active user session
     */
    public abstract boolean isLoggedIn();

    /**
     * @return the {@link ServiceLevel service level} of the logged in user
     */
    @NonNull
    public abstract ServiceLevel getServiceLevel();

    /**
     * Both hooks take the same key, a class name, so an implementation can match each start call
     * with its stop call.
     */
    public abstract void pinLockOnStart(@NonNull String className);
    public abstract void pinLockOnStop(@NonNull String className);

    /**
     * The intent is nullable, so implementations must be able to build a service without one.
     */
    public interface Factory {

        /**
         * Creates a concrete instance of {@link EvernoteAppService} at runtime with given attributes.
         *
         * @param context The context
         * @return A concrete instance of {@link EvernoteAppService} at runtime with given attributes.
         */
        @NonNull
        EvernoteAppService createEvernoteAppService(
                @NonNull Context context,
                @Nullable Intent intent);
    }
}
