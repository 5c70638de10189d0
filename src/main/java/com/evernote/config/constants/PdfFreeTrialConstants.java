package com.evernote.config.constants;

/**
 * @Description: Configurations of Pdf free trial.
 *
 **/
public class PdfFreeTrialConstants {
    public static final String PdfFreeTrialTime = "pdf_free_trial_time";
    /**
     * Fallback when pdf_free_trial_time is absent or fails to parse as an Integer.
     */
    public static final int PdfFreeTrialDefaultTime = 3;
}
