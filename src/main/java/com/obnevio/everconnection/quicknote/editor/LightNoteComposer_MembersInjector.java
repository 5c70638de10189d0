/*
 * Injects an EditorManager into a LightNoteComposer for Dagger. create wraps a provider, and
 * injectMembers passes the provider's value to the static injectMEditorManager, which writes the
 * field directly, so that field must stay reachable from this package.
 */
package com.obnevio.everconnection.quicknote.editor;

import com.evernote.android.ce.EditorManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LightNoteComposer_MembersInjector implements MembersInjector<LightNoteComposer> {
  public final Provider<EditorManager> mEditorManagerProvider;

  public LightNoteComposer_MembersInjector(Provider<EditorManager> mEditorManagerProvider) {
    this.mEditorManagerProvider = mEditorManagerProvider;
  }

  public static MembersInjector<LightNoteComposer> create(
      Provider<EditorManager> mEditorManagerProvider) {
    return new LightNoteComposer_MembersInjector(mEditorManagerProvider);
  }

  @Override
  public void injectMembers(LightNoteComposer instance) {
    // get() is called on every injection, so the provider's scoping decides whether several
    // composers share one EditorManager.
    injectMEditorManager(instance, mEditorManagerProvider.get());
  }

  public static void injectMEditorManager(LightNoteComposer instance, EditorManager mEditorManager) {
    instance.mEditorManager = mEditorManager;
  }
}
