/*
 * Dagger factory that builds AttachmentGroupFactory from a Context provider and a MessageUtil
 * provider. get reads both providers at call time and builds a new instance on each call. The
 * static methods offer the same construction from providers or from ready values.
 */
package com.evernote.messaging.notesoverview;

import android.content.Context;

import com.evernote.messaging.MessageUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AttachmentGroupFactory_Factory implements Factory<AttachmentGroupFactory> {
  public final Provider<Context> contextProvider;

  public final Provider<MessageUtil> messageUtilProvider;

  public AttachmentGroupFactory_Factory(Provider<Context> contextProvider,
      Provider<MessageUtil> messageUtilProvider) {
    this.contextProvider = contextProvider;
    this.messageUtilProvider = messageUtilProvider;
  }

  @Override
  public AttachmentGroupFactory get() {
    return provideInstance(contextProvider, messageUtilProvider);
  }

  public static AttachmentGroupFactory_Factory create(Provider<Context> contextProvider,
      Provider<MessageUtil> messageUtilProvider) {
    return new AttachmentGroupFactory_Factory(contextProvider, messageUtilProvider);
  }

  /**
   * The providers are read in constructor-argument order, context first and then MessageUtil.
   */
  public static AttachmentGroupFactory provideInstance(Provider<Context> contextProvider,
      Provider<MessageUtil> messageUtilProvider) {
    return new AttachmentGroupFactory(contextProvider.get(), messageUtilProvider.get());
  }

  /**
   * Skips the providers and builds directly from values the caller already holds.
   */
  public static AttachmentGroupFactory newAttachmentGroupFactory(Context context,
      MessageUtil messageUtil) {
    return new AttachmentGroupFactory(context, messageUtil);
  }
}
