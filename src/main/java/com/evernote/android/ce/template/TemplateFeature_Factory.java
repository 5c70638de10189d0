/*
 * Supplies TemplateFeature instances built from an Account, either from the stored Account
 * provider in get or directly from an Account in newTemplateFeature.
 */
package com.evernote.android.ce.template;

import com.evernote.android.account.Account;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TemplateFeature_Factory implements Factory<TemplateFeature> {
    /**
     * Public but final, so outside code can read it while the constructor alone assigns it.
     */
    public final Provider<Account> accountProvider;

    public TemplateFeature_Factory(Provider<Account> accountProvider) {
        this.accountProvider = accountProvider;
    }

    @Override
    public TemplateFeature get() {
        return provideInstance(accountProvider);
    }

    public static TemplateFeature_Factory create(Provider<Account> accountProvider) {
        return new TemplateFeature_Factory(accountProvider);
    }

    public static TemplateFeature newTemplateFeature(Account account) {
        return new TemplateFeature(account);
    }

    /**
     * Fetches the account at call time, so each get uses whatever the provider yields then.
     */
    public static TemplateFeature provideInstance(Provider<Account> accountProvider) {
        return new TemplateFeature(accountProvider.get());
    }
}
