/*
 * Dagger subcomponent scoped to a single account. It is created by passing an AppAccount to its
 * Builder. It extends AccountComponent and many feature creator interfaces, so one instance serves
 * the search, workspace, template, interstitial, shared-with-me, note composer and temp auth token
 * graphs. Its bindings come from AppAccountModule, which derives each dependency from the bound
 * account.
 */
package com.evernote.client

import com.evernote.android.account.dagger.AccountComponent
import com.evernote.android.account.dagger.AccountScope
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivityComponentCreator
import com.evernote.android.ce.template.TemplateFeatureCreator
import com.evernote.messages.InterstitialActivityComponentCreator
import com.evernote.messages.card.HvaCarouselPageFragmentComponentCreator
import com.evernote.messaging.notesoverview.SharedWithMeComponentCreator
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterComponentCreator
import com.evernote.note.composer.richtext.RichTextComposerCeComponent
import com.evernote.provider.ThirdPartyIntegrationProviderComponent
import com.evernote.sync.TempAuthTokenProviderComponent
import com.evernote.ui.SearchActivityComponentCreator
import com.evernote.ui.search.SearchResultsListFragmentComponentCreator
import com.evernote.ui.templates.gallery.TemplateGalleryFragmentComponentCreator
import com.evernote.ui.workspace.detail.WorkspaceDetailComponentCreator
import com.evernote.util.SearchLogSenderComponent
import com.obnevio.everconnection.quicknote.editor.LightNoteComposerComponent
import dagger.BindsInstance
import dagger.Subcomponent

/**
 * Bindings marked with AccountScope are created once per component instance, so each account gets
 * its own copies.
 */
@AccountScope
@Subcomponent(modules = [AppAccountModule::class])
interface AppAccountComponent : AccountComponent,
    //search
    SearchActivityComponentCreator, SearchLogSenderComponent,
    SearchResultsListFragmentComponentCreator,

    //workspace
    WorkspaceDetailComponentCreator, ThirdPartyIntegrationProviderComponent,

    HvaCarouselPageFragmentComponentCreator,

    // template
    TemplateGalleryFragmentComponentCreator, RichTextComposerCeComponent, TemplateFeatureCreator,
    FormDialogRequestActivityComponentCreator,

    //interstitial
    InterstitialActivityComponentCreator,

    //shared with me
    SharedWithMeFilterComponentCreator, SharedWithMeComponentCreator,

    //note composer module
    LightNoteComposerComponent,

    //temp auth token
    TempAuthTokenProviderComponent
{

    // A parent graph obtains this builder through AppAccountComponentCreator.
    @Subcomponent.Builder
    interface Builder {
        /**
         * Required before build(): Dagger's generated builder throws if this non-null instance was
         * never set. The account becomes injectable throughout the subcomponent.
         */
        @BindsInstance
        fun account(account: AppAccount): Builder
        fun build(): AppAccountComponent
    }
}
