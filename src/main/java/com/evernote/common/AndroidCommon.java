/*
 * Sets up shared state once per process by initializing ReleaseProperties from the application
 * context and installing a default configuration for ThirtyInch presenters.
 */
package com.evernote.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.properties.ReleaseProperties;

import net.grandcentrix.thirtyinch.TiConfiguration;
import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.serialize.android.state.AndroidStatePresenterSerializer;

@SuppressWarnings("unused")
public final class AndroidCommon {

    /**
     * Initializes common classes. e.g. {@link ReleaseProperties}
     */
    public static void create(@NonNull final Context context) {
        // Passes null for the matched app, so callers that don't know it can use this shorter
        // overload.
        create(context, null);
    }

    /**
     * Initializes common classes. e.g. {@link ReleaseProperties}
     */
    public static void create(@NonNull final Context context, @Nullable final ReleaseProperties.App matchedApp) {
        // ensure Application context
        Context appContext = context.getApplicationContext();
        ReleaseProperties.initialize(appContext, matchedApp);

        // The default presenter settings send view calls to the main thread, drop repeated
        // identical view calls, retain presenters and serialize their state through the
        // application context.
        TiPresenter.setDefaultConfig(new TiConfiguration.Builder()
                .setCallOnMainThreadInterceptorEnabled(true)
                .setDistinctUntilChangedInterceptorEnabled(true)
                .setRetainPresenterEnabled(true)
                .setPresenterSerializer(new AndroidStatePresenterSerializer(appContext))
                .build());
    }
}
