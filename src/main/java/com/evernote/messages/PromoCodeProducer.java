/*
 * Launches the first unused, verified, applicable promo for an account as a dialog, but only
 * before the first-launch experience or from the regular call origins.
 */
package com.evernote.messages;

import android.content.Context;

import com.evernote.client.AppAccount;
import com.evernote.util.PCodeManager;
import com.evernote.util.PromoUtil;

import java.util.List;

public class PromoCodeProducer implements DialogProducer {

    @Override
    public boolean showDialog(Context context, AppAccount account, Messages.Dialog.DialogStateListener dialogStateListener) {
        List<PCodeManager.Promo> applicablePromos = PCodeManager.getInstance(context).getUnusedVerifiedApplicablePromos(account);
        // A null or empty list returns false, telling the caller nothing was shown. Only the first
        // promo is launched.
        if (applicablePromos != null && applicablePromos.size() != 0) {
            PromoUtil.launchPromoIntent(context, applicablePromos.get(0));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean wantToShow(Context context, AppAccount account, ShowDialogCallOrigin showDialogCallOrigin) {
        // Any other call origin rejects the dialog before the promo lookup runs.
        if (!ShowDialogCallOrigin.BEFORE_FLE.equals(showDialogCallOrigin) && !REGULAR_CALL_ORIGINS.contains(showDialogCallOrigin)) {
            return false;
        }

        return PCodeManager.getInstance(context).hasUnusedVerifiedApplicablePromo(account);
    }

    @Override
    public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {
    }
}
