package com.evernote.ui;

import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.util.PromoUtil;

public class TestPreferenceActivity$13$19 extends Thread {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$19(TestPreferenceActivity$13 outer) {
        this$1 = outer;
    }

    /**
     * Wipes stored promo preferences and the promo dialog's message state, then rechecks promos
     * with true passed.
     */
    @Override
    public void run() {
        PromoUtil.getPreferences(this$1.this$0).edit().clear().apply();
        MessageManager.getInstance().resetMessageState(Messages.Dialog.PROMO_PAGE);
        new PromoUtil().checkApplicablePromos(this$1.this$0, this$1.this$0.getAccount().info(), true);
    }
}
