/*
 * Dagger members injector that fills four fields of a RichTextComposerCe from providers supplied
 * at construction. injectMembers calls get on each provider at every injection, so whether
 * instances are shared depends on how each binding is scoped. The static inject methods each set a
 * single field from a given value without using any provider, and create is a static factory
 * equivalent to the constructor.
 */
package com.evernote.note.composer.richtext;

import com.evernote.android.ce.EditorManager;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.template.TemplateFeature;
import com.evernote.android.firebase.GooglePlayServicesResolver;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RichTextComposerCe_MembersInjector implements MembersInjector<RichTextComposerCe> {
  public final Provider<TemplateFeature> mTemplateFeatureProvider;

  public final Provider<CeJavascriptEventParser> mEventParserProvider;

  public final Provider<EditorManager> mEditorManagerProvider;

  public final Provider<GooglePlayServicesResolver> mPlayServicesResolverProvider;

  public RichTextComposerCe_MembersInjector(
      Provider<TemplateFeature> mTemplateFeatureProvider,
      Provider<CeJavascriptEventParser> mEventParserProvider,
      Provider<EditorManager> mEditorManagerProvider,
      Provider<GooglePlayServicesResolver> mPlayServicesResolverProvider) {
    this.mTemplateFeatureProvider = mTemplateFeatureProvider;
    this.mEventParserProvider = mEventParserProvider;
    this.mEditorManagerProvider = mEditorManagerProvider;
    this.mPlayServicesResolverProvider = mPlayServicesResolverProvider;
  }

  /**
   * Returns the interface type, so callers depend only on MembersInjector.
   */
  public static MembersInjector<RichTextComposerCe> create(
      Provider<TemplateFeature> mTemplateFeatureProvider,
      Provider<CeJavascriptEventParser> mEventParserProvider,
      Provider<EditorManager> mEditorManagerProvider,
      Provider<GooglePlayServicesResolver> mPlayServicesResolverProvider) {
    return new RichTextComposerCe_MembersInjector(
        mTemplateFeatureProvider, mEventParserProvider, mEditorManagerProvider, mPlayServicesResolverProvider);
  }

  @Override
  public void injectMembers(RichTextComposerCe instance) {
    // Each field is set on its own; an exception from one provider leaves the fields after it
    // unset.
    instance.mTemplateFeature = mTemplateFeatureProvider.get();
    instance.mEventParser = mEventParserProvider.get();
    instance.mEditorManager = mEditorManagerProvider.get();
    instance.mPlayServicesResolver = mPlayServicesResolverProvider.get();
  }

  /**
   * These static setters bypass the providers and assign the given value as is, with no null
   * check.
   */
  public static void injectMTemplateFeature(RichTextComposerCe instance, TemplateFeature mTemplateFeature) {
    instance.mTemplateFeature = mTemplateFeature;
  }

  public static void injectMEventParser(RichTextComposerCe instance, CeJavascriptEventParser mEventParser) {
    instance.mEventParser = mEventParser;
  }

  public static void injectMEditorManager(RichTextComposerCe instance, EditorManager mEditorManager) {
    instance.mEditorManager = mEditorManager;
  }

  public static void injectMPlayServicesResolver(RichTextComposerCe instance,
      GooglePlayServicesResolver mPlayServicesResolver) {
    instance.mPlayServicesResolver = mPlayServicesResolver;
  }
}
