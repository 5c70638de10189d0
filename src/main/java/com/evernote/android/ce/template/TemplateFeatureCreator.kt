/*
 * Lets a parent component supply the account-scoped TemplateFeature instance.
 */
package com.evernote.android.ce.template

import com.evernote.android.arch.dagger.SubComponentCreator

interface TemplateFeatureCreator : SubComponentCreator {

    fun templateFeature(): TemplateFeature
}
