/*
 * Tracks one PDF trial whose end time, in epoch milliseconds, is stored in the account info, with
 * -1 meaning no trial has been started. startTrial writes that end time from the configured day
 * count, and the query methods compare it with the current clock. Only handlesFeature looks at the
 * feature argument.
 */
package com.evernote.markup.trial;

import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.markup.trial.authorization.AuthorizedFeature;

public class PDFTrialManager implements SpecificTrialManager {

    /**
     * Thirty days in milliseconds, 2,592,000,000, which is beyond the int range, so the 30L makes
     * the arithmetic long.
     */
    public static final long THIRTY_DAYS = 30L * 24 * 60 * 60 * 1000;

    public AppAccountInfo mInfo;
    public int mPdfFreeTrialTime; //days

    public PDFTrialManager(AppAccount account, int pdfFreeTrialTime) {
        this.mInfo = account.info();
        this.mPdfFreeTrialTime = pdfFreeTrialTime;
    }

    @Override
    public long getTimeLeftinTrial(AuthorizedFeature feature) {
        // The result goes negative once the end has passed. With the -1 sentinel it is -1 minus
        // the current time.
        return mInfo.getPdfTrialEnd() - System.currentTimeMillis();
    }

    @Override
    public boolean handlesFeature(AuthorizedFeature feature) {
        return feature == AuthorizedFeature.PDF;
    }

    @Override
    public boolean hasStartedTrial(AuthorizedFeature feature) {
        return mInfo.getPdfTrialEnd() != -1;
    }

    @Override
    public boolean hasTrialEnded(AuthorizedFeature feature) {
        long pdfTrialEnd = mInfo.getPdfTrialEnd();
        if (pdfTrialEnd == -1) {
            return false;
        }
        return pdfTrialEnd < System.currentTimeMillis();
    }

    @Override
    public boolean isAvailableForTrial(AuthorizedFeature feature) {
        return true;
    }

    @Override
    public boolean isInTrial(AuthorizedFeature feature) {
        return hasStartedTrial(AuthorizedFeature.PDF) && !hasTrialEnded(AuthorizedFeature.PDF);
    }

    @Override
    public void startTrial(AuthorizedFeature feature) {
        final long now = System.currentTimeMillis();
        // The 24L widens the product to long before it can overflow an int. For example, 7 days
        // adds 604,800,000 ms to now.
        long expiration = now + mPdfFreeTrialTime * 24L * 60 * 60 * 1000; //pdf free trial days
        mInfo.setPdfTrialEnd(expiration);
        mInfo.setUserPreferencesLastUpdatedTime(System.currentTimeMillis());
    }

    @Override
    public void endTrial(AuthorizedFeature feature) {
    }
}
