/*
 * Turns a business-card image into contact data, optionally enriches it with a social lookup, and
 * converts contact data to and from the structure used to generate and parse contact-note ENML.
 * scanBusinessCardWithScanResult sends the image to the Cardscan client and maps its result into
 * ContactNoteData. socialSearch then looks up the first email through SocialSearchManager and,
 * when a match comes back, rebuilds the fields with mergeCardscanResultAndSocialSearchResult. Each
 * result travels with its scan and search errors in a ScanAndSearchResult, and the Async variants
 * run these blocking steps in an AsyncTask and report on the main thread. The SharedPreferences
 * given to the constructor is also handed to SocialSearchManager, and it holds the free-user end
 * date that getCardscanEnabledStatus reads.
 */
package com.evernote.cardscan;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.cardscan.R;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldSourceType;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldType;
import com.evernote.cardscan.linkedin.LinkedInAuthFragment;
import com.evernote.cardscan.linkedin.LinkedInError;
import com.evernote.cardscan.linkedin.LinkedInErrorException;
import com.evernote.cardscan.socialsearch.EmailItem;
import com.evernote.cardscan.socialsearch.PhoneNumber;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.cardscan.socialsearch.SocialSearchResult;
import com.evernote.cardscan.socialsearch.SocialSearchResult.SocialSearchSource;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.enml.ContactNoteField;
import com.evernote.enml.ContactNoteGenerator;
import com.evernote.enml.ContactNoteInfo;
import com.evernote.enml.ContactNoteParser;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.vrallev.android.context.AppContext;

import org.xmlpull.v1.XmlPullParserException;

public class CardScanManager {

  /**
   * Preference key under which the free-user offer end date is stored as epoch milliseconds; a
   * missing key reads back as 0, which getFreeUserUnlimitedCardScanningEndDate treats as no date.
   */
  public static final String USER_CARD_SCANNING_END_DATE_KEY = "UserCardScanningEndDate";

  /**
   * These labels are resolved once from resources when the class loads, so the application context
   * must be set up before any first use of this class. They are written as the label of card phone
   * fields and matched again in createPhoneField(ContactNoteField) to recover the phone type after
   * an ENML round trip.
   */
  public static final String CONTEXT_PHONE = AppContext.get().getString(R.string.cardscan_phone);
  public static final String CONTEXT_MOBILE = AppContext.get().getString(R.string.cardscan_mobile);
  public static final String CONTEXT_FAX = AppContext.get().getString(R.string.cardscan_fax);

  public Context mContext;
  public SharedPreferences mSharedPreferences;
  public SocialSearchManager mSocialSearchManager;
  /**
   * Service bridge used for the premium check, the card-scanning end date and credential deletion;
   * logoutLinkedIn and syncCardscanRelatedStatusOnThread call it from background threads.
   */
  public ICardscanManagerEvernoteServiceAPICallback mEvernoteServiceAPICallback;

  /**
   * One Cardscan client, built with the API key and secret, is reused for every scan made by this
   * manager.
   */
  public Cardscan mCardscan;

  public SocialSearchManager getSocialSearchManager() {
    return mSocialSearchManager;
  }

  /**
   * Success / error callback for create linked in authentication
   */
  public interface ILinkedInAuthenticationCallback {
    void onAuthenticationCompleted(boolean success, CardscanManagerError cardscanManagerError);
  }

  /**
   * Callback interface for accessing information contained in Cardscan result.
   */
  public interface ICardscanResultCallback {
    /**
     * OCR recognition is complete. Returns the OCR result and any error result if error occurs.
     * @param contactNoteData business card scan result
     * @param error error result; if no error, this will be null
     */
    void onReceiveOcrResult(ContactNoteData contactNoteData, CardscanManagerError error);
  }

  /**
   * Callback interface for scanBusinessCardAndSocialSearchAsync method
   */
  public interface ICardscanAndSocialSearchResultCallback extends ICardscanResultCallback, SocialSearchManager.ISocialSearchResultCallback {
  }

  /**
   * {@link CardScanManager#isCardscanEnabled()}
   */
  public enum CardscanEnabledStatus {
    STATUS_ALLOWED_UNLIMITED_CARDSCAN,                              // premium
    STATUS_ALLOWED_UNLIMITED_CARDSCAN_UNTIL_OFFER_ENDS,             // free user that allows unlimited card scanning until some date is in the future
    STATUS_NOT_ALLOWED_NEVER_OFFERING_UNLIMITED_CARDSCAN_OFFER,     // free user that never received unlimited card scanning offer
    STATUS_NOT_ALLOWED_REACHED_UNLIMITED_CARDSCAN_OFFER_END_DATE;   // free user that had unlimited card scanning until some date reached the date
  }

  /**
   * The SocialSearchManager is given the same preferences and service callback, so cleanup clears
   * its stored state together with this class's end date.
   */
  public CardScanManager(Context context, String cardscanApiKey, String cardscanApiSecret, SharedPreferences sharedPreferences,
                         ICardscanManagerEvernoteServiceAPICallback evernoteServiceAPICallback) {
    mContext = context;
    mSharedPreferences = sharedPreferences;
    mEvernoteServiceAPICallback = evernoteServiceAPICallback;
    mCardscan = new Cardscan(cardscanApiKey, cardscanApiSecret);
    mSocialSearchManager = new SocialSearchManager(mContext, mSharedPreferences, evernoteServiceAPICallback);
  }

  /**
   * Scan business card and returns result.
   * @param cardImageUri URI of the business card image file
   * @return business card scan result. {@link com.evernote.cardscan.CardScanManager.ICardscanResultCallback#onReceiveOcrResult(ContactNoteData, CardscanManagerError)}
   */
  public final ScanAndSearchResult scanBusinessCard(Uri cardImageUri) {
    // Drops the raw CardscanResult, so callers of this method can't feed a later merge. The social
    // search error in the returned result is always null.
    Pair<ScanAndSearchResult, CardscanResult> scanResult = scanBusinessCardWithScanResult(cardImageUri);
    return scanResult.first;
  }

  /**
   * {@link SocialSearchManager.ISocialSearchResultCallback}
   */
  public ScanAndSearchResult socialSearch(ContactNoteData sourceContactNoteData) {
    // No raw card result is passed, so when a social match is found the merged data holds only
    // social values and the input's other fields are not kept. The scan error in the result is
    // null.
    return socialSearch(sourceContactNoteData, null, null);
  }

  public void socialSearchAsync(final ContactNoteData contactNoteData, final SocialSearchManager.ISocialSearchResultCallback callback) {

    // doInBackground runs the blocking search on a worker thread, and onPostExecute delivers the
    // result on the main thread.
    AsyncTask<Void, Void, ScanAndSearchResult> task = new AsyncTask<Void, Void, ScanAndSearchResult>() {
      @Override
      protected ScanAndSearchResult doInBackground(Void... voids) {
        return socialSearch(contactNoteData);
      }

      @Override
      protected void onPostExecute(ScanAndSearchResult scanAndSearchResult) {
        if (callback != null) {
          // The result is never null, because socialSearch always builds a new
          // ScanAndSearchResult.
          callback.onReceiveSocialSearchConsolidatedResult(scanAndSearchResult.getData(), scanAndSearchResult.getSocialSearchError());
        }
      }
    };

    task.execute();
  }

  /**
   * Returns whether Cardscan functionality is currently enabled or not
   * @return true if cardscan is enabled in the app (see {@link com.evernote.cardscan.CardScanManager.CardscanEnabledStatus} )
   */
  public boolean isCardscanEnabled() {
    CardscanEnabledStatus status = getCardscanEnabledStatus();
    // Only the two ALLOWED statuses count as enabled. A free user with no stored end date, or with
    // an end date that has passed, gets false.
    return ((status == CardscanEnabledStatus.STATUS_ALLOWED_UNLIMITED_CARDSCAN) || (status == CardscanEnabledStatus.STATUS_ALLOWED_UNLIMITED_CARDSCAN_UNTIL_OFFER_ENDS));
  }

  public boolean isLinkedInEnabled() {
    return getSocialSearchManager().isLinkedInEnabled();
  }

  /**
   *  Returns a new LinkedIn authentication fragment.
   *  @return Fragment for LinkedIn login
   */
  public static Fragment createLinkedInAuthenticationFragment() {
    return new LinkedInAuthFragment();
  }

  /**
   * The LinkedIn token exchange is left to SocialSearchManager. Any LinkedInError becomes the
   * single login-error code, and the success flag is passed through unchanged next to it. A null
   * callback means the outcome is dropped.
   */
  public void completeLinkedInAuthentication(String authToken, final ILinkedInAuthenticationCallback callback) {
    getSocialSearchManager().requestLinkedInAuthToken(authToken, new SocialSearchManager.ILinkedInAuthCallback() {
      @Override
      public void onAuthCompleted(boolean success, LinkedInError linkedInError) {
        if (callback != null) {
          CardscanManagerError cardscanManagerError = null;
          if (linkedInError != null) {
            cardscanManagerError = new CardscanManagerError(CardscanManagerError.CardscanManagerErrorCodeType.ERROR_CODE_LINKEDIN_LOGIN_ERROR);
          }
          callback.onAuthenticationCompleted(success, cardscanManagerError);
        }
      }
    });
  }

  /**
   * Clears the local LinkedIn state at once, then deletes the stored credential on a new thread.
   * That thread is not awaited, and nothing here catches an exception it throws.
   */
  public void logoutLinkedIn() {
    getSocialSearchManager().logoutLinkedIn();

    // delete linked in access token in note store
    Thread logoutLinkedinThread = new Thread() {
      public void run() {
        mEvernoteServiceAPICallback.deleteOAuthCredential((short) 4);
      }
    };

    logoutLinkedinThread.start();
  }

  public void cleanup() {
    // Removes every key in the shared preferences, not only this class's. This includes the end
    // date, so a free user reads as never offered until fetchUserCardScanningEndDate runs again.
    mSharedPreferences.edit().clear().apply();
  }

  public void syncCardscanRelatedStatus() {
    // Blocks the calling thread while SocialSearchManager syncs and the end date is fetched, so
    // callers on the main thread should use syncCardscanRelatedStatusOnThread.
    getSocialSearchManager().syncSocialSearchRelatedStatus();

    // fetch UserCardScanningEndDate for free user
    fetchUserCardScanningEndDate();
  }

  public void syncCardscanRelatedStatusOnThread() {
    // Fire-and-forget thread that is not tracked or joined. Overlapping calls can run the sync
    // twice at once, and the later apply of the end date wins.
    Thread t = new Thread() {
      public void run() {
        syncCardscanRelatedStatus();
      }
    };

    t.start();
  }

  /**
   * Scans business card, then runs social search and returns social consolidated data and optional business card scan result.
   * @param cardImageUri URI of the business card image file
   * @return optional business card scan result  {@link com.evernote.cardscan.CardScanManager.ICardscanResultCallback#onReceiveOcrResult(ContactNoteData, CardscanManagerError)} and social search result {@link SocialSearchManager.ISocialSearchResultCallback}
   */
  public ScanAndSearchResult scanBusinessCardAndSocialSearch(Uri cardImageUri) {
    // Passing no OCR callback means only the final merged result is returned.
    return scanBusinessCardAndSocialSearch(cardImageUri, null);
  }

  public void scanBusinessCardAndSocialSearchAsync(final Uri cardImageUri, final ICardscanAndSocialSearchResultCallback callback) {


    // This task reports twice. The OCR result arrives through onProgressUpdate as soon as the scan
    // finishes, and the consolidated social result arrives through onPostExecute after the search.
    AsyncTask<Void, Void, ScanAndSearchResult> task = new AsyncTask<Void, Void, ScanAndSearchResult>() {

      // Written on the worker thread inside the OCR callback and read in onProgressUpdate on the
      // main thread. publishProgress is the hand-off between them, and it fires only once per
      // task.
      private ContactNoteData mScanResult;
      private CardscanManagerError mScanError;

      @Override
      protected ScanAndSearchResult doInBackground(Void... voids) {
        ScanAndSearchResult scanAndSearchResult = scanBusinessCardAndSocialSearch(cardImageUri, new ICardscanResultCallback() {
          @Override
          public void onReceiveOcrResult(ContactNoteData contactNoteData, CardscanManagerError error) {
            // update progress
            mScanResult = contactNoteData;
            mScanError = error;
            // Fires before the social search starts, so the UI can show the card data while the
            // lookup is still running.
            publishProgress();
          }
        });
        return scanAndSearchResult;
      }

      @Override
      protected void onProgressUpdate(Void... values) {
        if (callback != null) {
          callback.onReceiveOcrResult(mScanResult, mScanError);
        }
      }

      @Override
      protected void onPostExecute(ScanAndSearchResult scanAndSearchResult) {
        if (callback != null) {
          // Even when the scan failed, the social search still ran, with null data. In that case
          // getData is null here and the scan error was already reported in onProgressUpdate.
          callback.onReceiveSocialSearchConsolidatedResult(scanAndSearchResult.getData(), scanAndSearchResult.getSocialSearchError());
        }
      }
    };

    task.execute();
  }

  /**
   * @return CardscanEnabledStatus status type. It determines whether Cardscan related buttons should be shown or not.
   */
  public final CardscanEnabledStatus getCardscanEnabledStatus() {
    // Premium is checked first, so a stored end date has no effect for premium users.
    if (mEvernoteServiceAPICallback.isUserPremium()) {
      return CardscanEnabledStatus.STATUS_ALLOWED_UNLIMITED_CARDSCAN;
    }

    Date now = new Date();
    Date freeUserUnlimitedCardScanningEndDate = getFreeUserUnlimitedCardScanningEndDate();
    if (freeUserUnlimitedCardScanningEndDate == null) {
      return CardscanEnabledStatus.STATUS_NOT_ALLOWED_NEVER_OFFERING_UNLIMITED_CARDSCAN_OFFER;
    }

    // after is strict. For example, an end date one day ahead gives UNTIL_OFFER_ENDS, while an end
    // date equal to the current millisecond or one earlier gives REACHED_..._END_DATE.
    return freeUserUnlimitedCardScanningEndDate.after(now) ?
        CardscanEnabledStatus.STATUS_ALLOWED_UNLIMITED_CARDSCAN_UNTIL_OFFER_ENDS :
        CardscanEnabledStatus.STATUS_NOT_ALLOWED_REACHED_UNLIMITED_CARDSCAN_OFFER_END_DATE;
  }

  /**
   * This helper method is based on following logics
   * - if there is no previously saved date it means we never added unlimited scanning offer to profile
   * - if there is previously saved date, and it's now later than the saved date we know the offer had finished
   * - otherwise there is ongoing free unlimited offer
   */
  public final Date getFreeUserUnlimitedCardScanningEndDate() {
    // A stored value of exactly 0 is the same as no value. Both return null, which means the offer
    // was never made.
    long freeUserUnlimitedCardScanningEndDateMs = mSharedPreferences.getLong(USER_CARD_SCANNING_END_DATE_KEY, 0);
    Date freeUserUnlimitedCardScanningEndDate = (freeUserUnlimitedCardScanningEndDateMs != 0) ? new Date(freeUserUnlimitedCardScanningEndDateMs) : null;
    return freeUserUnlimitedCardScanningEndDate;
  }

  /**
   * A null date removes the key, so the status reverts to never offered. apply writes to disk
   * asynchronously, but reads in this process see the new value right away.
   */
  public final void setFreeUserUnlimitedCardScanningEndDate(Date date) {
    SharedPreferences.Editor editor = mSharedPreferences.edit();
    if (date == null) {
      editor.remove(USER_CARD_SCANNING_END_DATE_KEY);
    } else {
      editor.putLong(USER_CARD_SCANNING_END_DATE_KEY, date.getTime());
    }
    editor.apply();
  }

  /**
   * Does nothing for premium users. A fetched date is stored even when it is already in the past,
   * which makes the status REACHED_..._END_DATE.
   */
  public final void fetchUserCardScanningEndDate() {
    if (!mEvernoteServiceAPICallback.isUserPremium()) {
      try {
        long endDateMS = mEvernoteServiceAPICallback.getUserCardScanningEndDate();
        setFreeUserUnlimitedCardScanningEndDate(new Date(endDateMS));

        if (endDateMS < System.currentTimeMillis()) {
          Logger.i("no longer offer unlimited free cardscan");
        }
      } catch (EDAMNotFoundException e) {
        // The server having no date clears the stored one, so the status becomes never offered.
        Logger.i("no UserCardScanningEndDate available in the server");
        setFreeUserUnlimitedCardScanningEndDate(null);
      } catch (Exception e) {
        // Any other failure is only logged and leaves the previously stored date in place.
        Logger.e(e, "getUserCardScanningEndDate throws");
      }
    }
  }

  /**
   * Generates ENML to be added to a contact note content
   * @param contactNoteData optional ContactNoteData
   * @return generated ENML
   * @throws FileNotFoundException  if contact note template file is not found
   */
  public String generateContactNoteENML(@Nullable ContactNoteData contactNoteData) throws FileNotFoundException {
    // A null contactNoteData becomes an empty ContactNoteInfo, so the generator still runs. A
    // missing template is rethrown, while any other generator failure is logged and makes this
    // method return null.
    ContactNoteInfo contactNoteInfo = convertContactNoteDataToContactNoteInfo(contactNoteData);
    ContactNoteGenerator generator = new ContactNoteGenerator();
    String noteEnml = null;
    try {
      noteEnml = generator.generateENMLFromContactInfo(mContext, contactNoteInfo);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      Logger.e(e, "ContactNote ENML template file not found");
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      Logger.e(e, "error generating ENML");
    }
    return noteEnml;
  }

  /**
   * Parses ENML of Contact Note and returns ContactNoteData
   * @param noteENML ENML of the contact note
   * @return parse result
   * @throws XmlPullParserException if parsing fails
   */
  public ContactNoteData parseContactNoteENML(String noteENML) throws XmlPullParserException {
    // XML parse errors are logged and rethrown to the caller. Other exceptions are logged here and
    // not rethrown, and the parsed info is then converted to ContactNoteData.
    ContactNoteParser parser = new ContactNoteParser();
    ContactNoteInfo info = null;

    try {
      info = parser.parseContactNoteENML(noteENML);
    } catch (XmlPullParserException e) {
      e.printStackTrace();
      Logger.e(e, "error parsing ContactNoteENML");
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      Logger.e(e, "error parsing ContactNoteENML");
    }
    return convertContactNoteInfoToContactNoteData(info);
  }


  /**
   * Appends one card-scan field per item, each with no label and no source type. A null or empty
   * items collection leaves fields unchanged, while fields itself must be non-null.
   */
  public static void addFields(Collection<ContactNoteDataField> fields, java.util.Collection<CardscanResultItem> items, ContactNoteDataFieldType type) {
    if (items != null && items.size() > 0) {
      for (CardscanResultItem result: items) {
        ContactNoteDataField field = convertCardscanResultItemToContactNoteDataCardScanField(result, type);
        fields.add(field);
      }
    }
  }

  public static ContactNoteDataField convertContactNoteFieldToContactNoteDataField(ContactNoteDataFieldType type, ContactNoteField field) {
    // Copies the label and text across with no source type. This is the path used for fields read
    // back from ENML.
    return new ContactNoteDataField(type, null, field.label, field.text);
  }

  public final ContactNoteDataField convertStringToContactNoteDataField(ContactNoteDataFieldType type, String label, String value) {
    return new ContactNoteDataField(type, null, label, value);
  }

  public final boolean hasContactsPermission() {
    // The result is passed to doSocialSearch on every search, so a grant or revoke between
    // searches changes what that call is told.
    return ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * The steps run in a fixed order. The scan comes first, then the OCR callback is called
   * synchronously on this same thread, then the social search runs with the raw card result so the
   * merge can fall back on card values.
   */
  public final ScanAndSearchResult scanBusinessCardAndSocialSearch(Uri cardImageUri, ICardscanResultCallback cardscanResultCallback) {

    Pair<ScanAndSearchResult, CardscanResult> scanResult = scanBusinessCardWithScanResult(cardImageUri);

    if (cardscanResultCallback != null) {
      cardscanResultCallback.onReceiveOcrResult(scanResult.first.getData(), scanResult.first.getScanError());
    }

    // The scan error is forwarded as-is. socialSearch only adds its own error and never replaces
    // the scan error.
    return socialSearch(scanResult.first.getData(), scanResult.second, scanResult.first.getScanError());
  }

  /**
   * The label is the only value set here besides type and item; the source type stays null.
   * createPhoneField uses this overload to attach its context label.
   */
  public static ContactNoteDataCardScanField convertCardscanResultItemToContactNoteDataCardScanField(CardscanResultItem result, ContactNoteDataFieldType contactNoteDataFieldType, String label) {
    return new ContactNoteDataCardScanField(contactNoteDataFieldType, null, label, result);
  }

  public static ContactNoteDataCardScanField convertCardscanResultItemToContactNoteDataCardScanField(CardscanResultItem result, ContactNoteDataFieldType contactNoteDataFieldType) {
    return convertCardscanResultItemToContactNoteDataCardScanField(result, contactNoteDataFieldType, null);
  }

  /**
   * The search still runs when LinkedIn is disabled, and that disabled error takes precedence: an
   * error from the search itself is recorded only when no earlier error was set. With null data or
   * no non-empty first email, the input data is returned unchanged.
   */
  public final ScanAndSearchResult socialSearch(ContactNoteData sourceContactNoteData, CardscanResult associatedCardscanResult, CardscanManagerError scanError) {

    CardscanManagerError socialSearchError = null;

    // check whether linked in is enabled before performing a social search
    if (! isLinkedInEnabled()) {
      socialSearchError = new CardscanManagerError(CardscanManagerError.CardscanManagerErrorCodeType.ERROR_CODE_LINKEDIN_DISABLED);
    }
    ContactNoteData contactNoteData = sourceContactNoteData;
    if (contactNoteData != null) {
      Collection<ContactNoteDataField> emailFields = contactNoteData.getEmails();
      if (emailFields != null && ! emailFields.isEmpty()) {
        // Only the first email in the collection's iteration order is searched; any further emails
        // are ignored.
        String email = emailFields.iterator().next().getValue();
        if (!TextUtils.isEmpty(email)) {
          Pair<SocialSearchResult,LinkedInErrorException> resultAndException = getSocialSearchManager().doSocialSearch(email, hasContactsPermission());
          // if social search result exists, create social consolidated data from it, otherwise create data without social search
          SocialSearchResult searchResult = resultAndException.first;
          // With no match, contactNoteData stays the original input. With a match, it is rebuilt
          // from scratch, so fields not covered by the merge are dropped.
          if (searchResult != null) {
            contactNoteData = mergeCardscanResultAndSocialSearchResult(associatedCardscanResult, searchResult);
          }

          // social search failed; report an error
          // However service data from social network may be contained in the consolidated data
          if ((socialSearchError == null) && (resultAndException.second != null)) {
            // Four LinkedIn error codes map to their own error types; any other code falls to
            // UNKNOWN. Each error keeps the original exception.
            if (resultAndException.second.linkedInErrorCode != null) {
              switch (resultAndException.second.linkedInErrorCode) {
                case LinkedInErrorLimitReached:
                  socialSearchError = new CardscanManagerError(CardscanManagerError.CardscanManagerErrorCodeType.LINKED_IN_LIMIT_REACHED, resultAndException.second);
                  break;
                case LinkedInErrorInvalidToken:
                  socialSearchError = new CardscanManagerError(CardscanManagerError.CardscanManagerErrorCodeType.LINKED_IN_INVALID_TOKEN, resultAndException.second);
                  break;
                case LinkedInErrorPageNotFound:
                  socialSearchError = new CardscanManagerError(CardscanManagerError.CardscanManagerErrorCodeType.LINKED_IN_PAGE_NOT_FOUND, resultAndException.second);
                  break;
                case LinkedInErrorNetwork:
                  socialSearchError = new CardscanManagerError(CardscanManagerError.CardscanManagerErrorCodeType.LINKED_IN_NETWORK, resultAndException.second);
                  break;
                default:
                  socialSearchError = new CardscanManagerError(CardscanManagerError.CardscanManagerErrorCodeType.ERROR_CODE_UNKNOWN, resultAndException.second);
              }
            } else {
              // An exception with no LinkedIn error code is reported as UNKNOWN.
              socialSearchError = (new CardscanManagerError(CardscanManagerError.CardscanManagerErrorCodeType.ERROR_CODE_UNKNOWN, resultAndException.second));
            }
          }
        }
      }
    }

    return new ScanAndSearchResult(contactNoteData, scanError, socialSearchError);
  }

  /**
   * Any exception from the Cardscan client becomes a server error, and the data is then null. The
   * raw CardscanResult is returned beside the converted data so socialSearch can merge from it; it
   * is null when the scan threw.
   */
  public final Pair<ScanAndSearchResult, CardscanResult> scanBusinessCardWithScanResult(Uri cardImageUri) {

    CardscanManagerError scanError = null;
    CardscanResult cardscanResult = null;
    try {
      cardscanResult = mCardscan.processCardImage(cardImageUri);
    } catch (Exception e) {
      Logger.e(e, "processCardImage throws ");
      scanError = new CardscanManagerError(CardscanManagerError.CardscanManagerErrorCodeType.ERROR_CODE_CARDAGAIN_SERVER_ERROR, e);
    }

    ContactNoteData data = null;
    if (cardscanResult != null) {
      data = convertCardscanResultToContactNoteData(cardscanResult);
    }

    // The social search error is always null at this stage. socialSearch creates a new result that
    // carries its own error.
    ScanAndSearchResult result = new ScanAndSearchResult(data, scanError, null);
    return new Pair<>(result, cardscanResult);
  }

  /**
   * Result of scan and/or social search: the contact data (null if scan failed),
   * plus the scan error and the social search error, each null if none occurred.
   */
  public static class ScanAndSearchResult {
    /**
     * The constructor is private, so only CardScanManager creates these results; the getters and
     * the public final fields give the same values.
     */
    public final ContactNoteData mData;
    public final CardscanManagerError mScanError;
    public final CardscanManagerError mSocialSearchError;

    private ScanAndSearchResult(
            ContactNoteData data,
            CardscanManagerError scanError,
            CardscanManagerError socialSearchError
    ) {
      this.mData = data;
      this.mScanError = scanError;
      this.mSocialSearchError = socialSearchError;
    }

    public ContactNoteData getData() {
      return mData;
    }

    public CardscanManagerError getScanError() {
      return mScanError;
    }

    public CardscanManagerError getSocialSearchError() {
      return mSocialSearchError;
    }

  }

  /**
   * SocialSearchSource values with no case here map to UNKNOWN_SOURCE.
   */
  public static ContactNoteDataFieldSourceType sourceTypeFromSocialSearchSource(SocialSearchSource source) {
    ContactNoteDataFieldSourceType result = ContactNoteDataFieldSourceType.UNKNOWN_SOURCE;
    switch (source) {
    case LINKEDIN:
      result = ContactNoteDataFieldSourceType.SNS_LINKEDIN;
      break;
    case FACEBOOK:
      result = ContactNoteDataFieldSourceType.SNS_FACEBOOK;
      break;
    case ADDRESSBOOK:
      result = ContactNoteDataFieldSourceType.ADDRESS_BOOK;
      break;
    default:
      result = ContactNoteDataFieldSourceType.UNKNOWN_SOURCE;
      break;
    }

    return result;
  }

  /**
   * The label is chosen from the phone type, for example MOBILE gets CONTEXT_MOBILE. Any other
   * type gets a null label, and the item is still wrapped as a card-scan field.
   */
  public static ContactNoteDataField createPhoneField(CardscanResultItem result, ContactNoteDataFieldType phoneFieldType) {
    String context = null;
    switch (phoneFieldType) {
      case PHONE:
        context = CONTEXT_PHONE;
        break;
      case MOBILE:
        context = CONTEXT_MOBILE;
        break;
      case FAX:
        context = CONTEXT_FAX;
        break;
    }
    return convertCardscanResultItemToContactNoteDataCardScanField(result, phoneFieldType, context);
  }



  /**
   * merges cardscan result and social search result
   * if social search result socially retrieved data, including email, phone numbers, avatars, LinkedIn profile URL, the social data takes higher precedence
   */
  public static ContactNoteData mergeCardscanResultAndSocialSearchResult(CardscanResult associatedCardscanResult, SocialSearchResult searchResult) {

    // source (LinkedIn and FB) data precedes typed data
    ArrayList<ContactNoteDataField> fields = new ArrayList<>();

    if (searchResult == null) {
      // A null search result is replaced by an empty one, so the field reads below all run against
      // it.
      searchResult = new SocialSearchResult();
    }

    String fullName = searchResult.formattedName;
    if (! TextUtils.isEmpty(fullName)) {
      // Each social field records which network it came from, and sourceTypeFromSocialSearchSource
      // turns that into the field's source type.
      SocialSearchResult.SocialSearchSource source = searchResult.getSocialSearchSource(SocialSearchResult.SocialSearchField.FORMATTED_NAME);
      fields.add(createContactNoteDataFieldFromSocialSearchValue(fullName, ContactNoteDataField.ContactNoteDataFieldType.NAME, source));
    } else if (associatedCardscanResult != null) {
      // Card names are used only when the social name is empty. In that case every scanned name is
      // added, tagged with the BUSINESS_CARD source.
      for (CardscanResultItem item: associatedCardscanResult.names) {
        ContactNoteDataField field = createContactNoteDataCardScanFieldFromCardscanResultItem(item, ContactNoteDataField.ContactNoteDataFieldType.NAME);
        fields.add(field);
      }
    }

    String jobTitle = searchResult.jobTitle;
    if (! TextUtils.isEmpty(jobTitle)) {
      SocialSearchResult.SocialSearchSource source = searchResult.getSocialSearchSource(SocialSearchResult.SocialSearchField.JOB_TITLE);
      fields.add(createContactNoteDataFieldFromSocialSearchValue(jobTitle, ContactNoteDataField.ContactNoteDataFieldType.TITLE, source));
    } else if (associatedCardscanResult != null) {
      for (CardscanResultItem item: associatedCardscanResult.titles) {
        ContactNoteDataField field = createContactNoteDataCardScanFieldFromCardscanResultItem(item, ContactNoteDataField.ContactNoteDataFieldType.TITLE);
        fields.add(field);
      }
    }

    String company = searchResult.company;
    if (! TextUtils.isEmpty(company)) {
      SocialSearchResult.SocialSearchSource source = searchResult.getSocialSearchSource(SocialSearchResult.SocialSearchField.COMPANY);
      fields.add(createContactNoteDataFieldFromSocialSearchValue(company, ContactNoteDataFieldType.COMPANY, source));
    } else if (associatedCardscanResult != null) {
      for (CardscanResultItem item: associatedCardscanResult.companies) {
        ContactNoteDataField field = createContactNoteDataCardScanFieldFromCardscanResultItem(item, ContactNoteDataField.ContactNoteDataFieldType.COMPANY);
        fields.add(field);
      }
    }

    List<EmailItem> emails = searchResult.emails;
    if (emails != null && emails.size() > 0) {
      for (EmailItem item: emails) {
        fields.add(createContactNoteDataFieldFromSocialSearchValue(item.address, ContactNoteDataField.ContactNoteDataFieldType.EMAIL, item.source));
      }
    }
    if (associatedCardscanResult != null) {
      for (CardscanResultItem item: associatedCardscanResult.emails) {
        ContactNoteDataField.ContactNoteDataFieldType emailType = ContactNoteDataField.ContactNoteDataFieldType.EMAIL;
        ContactNoteDataField existingField = findExistingContactNoteDataFieldByTypeAndValue(fields, emailType, item.value);
        if (existingField == null) {
          fields.add(createContactNoteDataCardScanFieldFromCardscanResultItem(item, emailType));
        }
      }
    }

    List<PhoneNumber> phoneNumbers = searchResult.phoneNumbers;
    if (phoneNumbers != null && phoneNumbers.size() > 0) {
      for (PhoneNumber phoneNumber: phoneNumbers) {
        // Every social number is typed PHONE, whatever kind of number it is.
        fields.add(createContactNoteDataFieldFromSocialSearchValue(phoneNumber.number, ContactNoteDataField.ContactNoteDataFieldType.PHONE, phoneNumber.source));
      }
    }

    if (associatedCardscanResult != null) {

      // add phones
      for (CardscanResultItem item: associatedCardscanResult.phones) {
        ContactNoteDataField.ContactNoteDataFieldType phoneType = ContactNoteDataField.ContactNoteDataFieldType.PHONE;
        // The duplicate check matches on type as well as value. A card mobile or fax is therefore
        // never matched against a social number, which is typed PHONE, so the same number can
        // appear twice.
        ContactNoteDataField existingField = findExistingContactNoteDataFieldByTypeAndValue(fields, phoneType, item.value);
        if (existingField == null) {
          // Card phones added here go through createPhoneField and so carry a context label but no
          // source type, unlike card emails, which are tagged BUSINESS_CARD.
          fields.add(createPhoneField(item, phoneType));
        }
      }

      // add mobiles
      for (CardscanResultItem item: associatedCardscanResult.mobiles) {
        ContactNoteDataField.ContactNoteDataFieldType mobileType = ContactNoteDataField.ContactNoteDataFieldType.MOBILE;
        ContactNoteDataField existingField = findExistingContactNoteDataFieldByTypeAndValue(fields, mobileType, item.value);
        if (existingField == null) {
          fields.add(createPhoneField(item, mobileType));
        }
      }

      // add faxes
      for (CardscanResultItem item: associatedCardscanResult.faxes) {
        ContactNoteDataField.ContactNoteDataFieldType faxType =ContactNoteDataFieldType.FAX;
        ContactNoteDataField existingField = findExistingContactNoteDataFieldByTypeAndValue(fields, faxType, item.value);
        if (existingField == null) {
          fields.add(createPhoneField(item, faxType));
        }
      }

    }

    ArrayList<String> avatarUrls = new ArrayList<>();
    // Null URIs are skipped. The surviving avatars are kept as strings, apart from the field list.
    for (Uri uri : searchResult.avatarUris) {
      if (uri!= null) {
        avatarUrls.add(uri.toString());
      }
    }

    String linkedInPublicProfileURL = searchResult.linkedInPublicProfileURL;
    if (! TextUtils.isEmpty(linkedInPublicProfileURL)) {
      SocialSearchResult.SocialSearchSource source = searchResult.getSocialSearchSource(SocialSearchResult.SocialSearchField.LINKEDIN_PROFILE_URL);
      fields.add(createContactNoteDataFieldFromSocialSearchValue(linkedInPublicProfileURL, ContactNoteDataField.ContactNoteDataFieldType.LINKEDIN, source));
    }

    // add other business card data
    if (associatedCardscanResult != null) {
      // Added through addFields, so these card fields have no source type and no label.
      addFields(fields, associatedCardscanResult.addresses, ContactNoteDataField.ContactNoteDataFieldType.ADDRESS);
      addFields(fields, associatedCardscanResult.webs, ContactNoteDataField.ContactNoteDataFieldType.WEB);
      addFields(fields, associatedCardscanResult.twitters, ContactNoteDataField.ContactNoteDataFieldType.TWITTER);
    }

    // The resource hashes and the profile-image hash are null here; only the fields and avatar
    // URLs are set.
    return new ContactNoteData(fields, null, null, avatarUrls);
  }

  public static ContactNoteDataField createContactNoteDataFieldFromSocialSearchValue(String value, ContactNoteDataField.ContactNoteDataFieldType type, SocialSearchResult.SocialSearchSource source) {
    // Social fields carry a mapped source type and never a label.
    return new ContactNoteDataField(type, sourceTypeFromSocialSearchSource(source), null, value);
  }

  public final ContactNoteDataField createContactNoteDataFieldFromValue(String value, ContactNoteDataFieldType type) {
    // Every field built here is tagged SNS_LINKEDIN, whatever value it holds.
    return new ContactNoteDataField(type, ContactNoteDataFieldSourceType.SNS_LINKEDIN, null, value);
  }

  /**
   * Returns the first field of the given type whose value equals value, ignoring case, or null
   * when there is none. Fields are scanned in list order, so the cost grows with the number of
   * fields.
   */
  public static ContactNoteDataField findExistingContactNoteDataFieldByTypeAndValue(Collection<ContactNoteDataField> fields, ContactNoteDataField.ContactNoteDataFieldType type, String value) {
    ContactNoteDataField foundField = null;
    for (ContactNoteDataField field: fields) {
      if ((field.getType() == type) && (field.getValue().equalsIgnoreCase(value))) {
        foundField = field;
        break;
      }
    }
    return foundField;
  }

  public static ContactNoteDataField createContactNoteDataCardScanFieldFromCardscanResultItem(CardscanResultItem item, ContactNoteDataField.ContactNoteDataFieldType type) {
    // Unlike addFields and createPhoneField, this tags the card field with the BUSINESS_CARD
    // source.
    return new ContactNoteDataCardScanField(type, ContactNoteDataField.ContactNoteDataFieldSourceType.BUSINESS_CARD, null, item);
  }


  /**
   * Fields are appended in a fixed order: names, emails, phones, mobiles, faxes, titles,
   * companies, URLs, webs, addresses, Twitter handles, then the picture URL. Card fields keep
   * their CardscanResultItem and have no source type, and phone kinds get a context label through
   * createPhoneField.
   */
  public final ContactNoteData convertCardscanResultToContactNoteData(CardscanResult cardscanResult) {
    ArrayList<ContactNoteDataField> fields = new ArrayList<ContactNoteDataField>();
    for (CardscanResultItem item: cardscanResult.names) {
      ContactNoteDataField field = convertCardscanResultItemToContactNoteDataCardScanField(item, ContactNoteDataFieldType.NAME);
      fields.add(field);
    }
    for (CardscanResultItem item: cardscanResult.emails) {
      ContactNoteDataField field = convertCardscanResultItemToContactNoteDataCardScanField(item, ContactNoteDataFieldType.EMAIL);
      fields.add(field);
    }
    for (CardscanResultItem item: cardscanResult.phones) {
      ContactNoteDataField field = createPhoneField(item, ContactNoteDataFieldType.PHONE);
      fields.add(field);
    }
    for (CardscanResultItem item: cardscanResult.mobiles) {
      ContactNoteDataField field = createPhoneField(item, ContactNoteDataFieldType.MOBILE);
      fields.add(field);
    }
    for (CardscanResultItem item: cardscanResult.faxes) {
      ContactNoteDataField field = createPhoneField(item, ContactNoteDataFieldType.FAX);
      fields.add(field);
    }
    for (CardscanResultItem item: cardscanResult.titles) {
      ContactNoteDataField field = convertCardscanResultItemToContactNoteDataCardScanField(item, ContactNoteDataFieldType.TITLE);
      fields.add(field);
    }
    for (CardscanResultItem item: cardscanResult.companies) {
      ContactNoteDataField field = convertCardscanResultItemToContactNoteDataCardScanField(item, ContactNoteDataFieldType.COMPANY);
      fields.add(field);
    }
    for (CardscanResultItem item: cardscanResult.URLs) {
      ContactNoteDataField field = convertCardscanResultItemToContactNoteDataCardScanField(item, ContactNoteDataFieldType.URL);
      fields.add(field);
    }
    for (CardscanResultItem item: cardscanResult.webs) {
      ContactNoteDataField field = convertCardscanResultItemToContactNoteDataCardScanField(item, ContactNoteDataFieldType.WEB);
      fields.add(field);
    }
    for (CardscanResultItem item: cardscanResult.addresses) {
      ContactNoteDataField field = convertCardscanResultItemToContactNoteDataCardScanField(item, ContactNoteDataFieldType.ADDRESS);
      fields.add(field);
    }
    for (CardscanResultItem item: cardscanResult.twitters) {
      ContactNoteDataField field = convertCardscanResultItemToContactNoteDataCardScanField(item, ContactNoteDataFieldType.TWITTER);
      fields.add(field);
    }
    if ( cardscanResult.pictureUrl != null) {
      // The picture URL becomes a plain field rather than a card-scan field, and it is added only
      // when non-null.
      ContactNoteDataField field = new ContactNoteDataField(ContactNoteDataFieldType.PICTURE_URL, null, null, cardscanResult.pictureUrl);
      fields.add(field);
    }
    return new ContactNoteData(fields);
  }

  /**
   * Reverses the labels set by createPhoneField(CardscanResultItem, ...). An exact, case-sensitive
   * match on CONTEXT_MOBILE or CONTEXT_FAX picks that type, and any other label, including null,
   * becomes PHONE.
   */
  public static ContactNoteDataField createPhoneField(ContactNoteField contactNoteField) {
    ContactNoteDataField result;
    if (CONTEXT_MOBILE.equals(contactNoteField.label)) {
      result = convertContactNoteFieldToContactNoteDataField(ContactNoteDataFieldType.MOBILE, contactNoteField);
    } else if (CONTEXT_FAX.equals(contactNoteField.label)) {
      result = convertContactNoteFieldToContactNoteDataField(ContactNoteDataFieldType.FAX, contactNoteField);
    } else {
      result = convertContactNoteFieldToContactNoteDataField(ContactNoteDataFieldType.PHONE, contactNoteField);
    }
    return result;
  }

  /**
   * Creates the list only when it is null, so a caller must assign the returned list back for the
   * first add to be kept.
   */
  public final ArrayList<ContactNoteField> addContactNoteFieldToNullableContactNoteFieldArray(ArrayList<ContactNoteField> arrayOrNull, String label, String text) {
    ArrayList<ContactNoteField>array = (arrayOrNull != null ? arrayOrNull : new ArrayList<ContactNoteField>());
    ContactNoteField field = new ContactNoteField();
    field.label = label;
    field.text = text;
    array.add(field);
    return array;
  }
  /**
   * Same lazy allocation as above, for plain strings, and the caller must likewise keep the
   * returned list.
   */
  public final ArrayList<String> addStringToNullableStringArray(ArrayList<String> arrayOrNull, String text) {
    ArrayList<String>array = (arrayOrNull != null ? arrayOrNull : new ArrayList<String>());
    array.add(text);
    return array;
  }

  /**
   * Reverses convertContactNoteDataToContactNoteInfo. Single-valued strings are added only when
   * non-empty, while list entries are added as they are. The result always has a non-null
   * resource-hash list and never carries avatar URLs.
   */
  public final ContactNoteData convertContactNoteInfoToContactNoteData(ContactNoteInfo info) {
    ArrayList<ContactNoteDataField> fields = new ArrayList<>();

    // convert Fullname
    if (!TextUtils.isEmpty(info.fullName)) {
      fields.add(convertStringToContactNoteDataField(ContactNoteDataField.ContactNoteDataFieldType.NAME, null, info.fullName));
    }

    // convert company
    if (!TextUtils.isEmpty(info.company)) {
      fields.add(convertStringToContactNoteDataField(ContactNoteDataField.ContactNoteDataFieldType.COMPANY, null, info.company));
    }

    // convert title
    if (!TextUtils.isEmpty(info.jobTitle)) {
      fields.add(convertStringToContactNoteDataField(ContactNoteDataField.ContactNoteDataFieldType.TITLE, null, info.jobTitle));
    }


    // convert otherURLs
    if (info.otherURLs != null) {
      for (ContactNoteField contactNoteField : info.otherURLs) {
        // Every other URL comes back typed URL, since WEB, URL and PICTURE_URL were all written to
        // the same list.
        fields.add(convertContactNoteFieldToContactNoteDataField(ContactNoteDataFieldType.URL, contactNoteField));
      }
    }

    // convert email fields
    if (info.emailFields != null) {
      for (ContactNoteField contactNoteField : info.emailFields) {
        fields.add(convertContactNoteFieldToContactNoteDataField(ContactNoteDataFieldType.EMAIL, contactNoteField));
      }
    }

    // convert phone, mobile, and fax fields
    if (info.phoneFields != null) {
      for (ContactNoteField contactNoteField : info.phoneFields) {
        // All three phone kinds were stored in one list, so the type is recovered only from each
        // field's label.
        fields.add(createPhoneField(contactNoteField));
      }
    }

    // convert addresses
    if (info.addresses != null) {
      for (ContactNoteField contactNoteField : info.addresses) {
        fields.add(convertContactNoteFieldToContactNoteDataField(ContactNoteDataFieldType.ADDRESS, contactNoteField));
      }
    }

    // convert twitter handles
    if (info.twitterHandles != null) {
      for (String twitterHandle: info.twitterHandles) {
        fields.add(convertStringToContactNoteDataField(ContactNoteDataFieldType.TWITTER, null, twitterHandle));
      }
    }

    // convert weibo handles
    if (info.weiboHandles != null) {
      for (String weiboHandle: info.weiboHandles) {
        fields.add(convertStringToContactNoteDataField(ContactNoteDataFieldType.WEIBO, null, weiboHandle));
      }
    }

    // convert linked in profile url
    if (!TextUtils.isEmpty(info.linkedInProfileURL)) {
      fields.add(convertStringToContactNoteDataField(ContactNoteDataFieldType.LINKEDIN, null, info.linkedInProfileURL));
    }

    // convert Facebook profile url
    if (!TextUtils.isEmpty(info.facebookProfileURL)) {
      fields.add(convertStringToContactNoteDataField(ContactNoteDataFieldType.FACEBOOK, null, info.facebookProfileURL));
    }

    // add memo
    if (!TextUtils.isEmpty(info.memo)) {
      fields.add(convertStringToContactNoteDataField(ContactNoteDataFieldType.NOTE, null, info.memo));
    }

    String avatarImageHash = null;
    // An empty hash is normalised to null, so ContactNoteData sees either a real hash or null.
    if (! TextUtils.isEmpty(info.avatarImageHash)) {
      avatarImageHash = info.avatarImageHash;
    }

    // add resource hashes
    ArrayList<String> resourceHashes = new ArrayList<>();
    if (info.resourceHashes != null) {
      // The hashes are copied into a new list, so later changes to the returned data don't write
      // through to info's list.
      resourceHashes.addAll(info.resourceHashes);
    }

    return new ContactNoteData(fields, resourceHashes, avatarImageHash, null);
  }

  /**
   * A null data returns an empty ContactNoteInfo. Source types, card-scan items and avatar URLs
   * are not carried over.
   */
  public final ContactNoteInfo convertContactNoteDataToContactNoteInfo(@Nullable ContactNoteData data) {
    ContactNoteInfo info = new ContactNoteInfo();

    if (data == null) {
      return info;
    }

    // convert given fields to ContactNoteInfo
    Collection<ContactNoteDataField> fields = data.getFields();
    if (fields != null) {
      for (ContactNoteDataField field : fields) {
        ContactNoteDataField.ContactNoteDataFieldType fieldType = field.getType();
        String label = field.getLabel();
        String value = field.getValue();
        // Single-valued types keep the last value seen; for example, two NAME fields leave the
        // second as fullName. Types with no case here are silently dropped.
        switch (fieldType) {
        case PHONE:
        case MOBILE:
        case FAX:
          // The type is not stored for these three; only the label survives, and that label tells
          // createPhoneField the type when the note is parsed back.
          info.phoneFields = addContactNoteFieldToNullableContactNoteFieldArray(info.phoneFields, label, value);
          break;
        case EMAIL:
          info.emailFields = addContactNoteFieldToNullableContactNoteFieldArray(info.emailFields, label, value);
          break;
        case WEB:
        case URL:
        case PICTURE_URL:
          // These three types are merged into one list and come back as URL when parsed.
          info.otherURLs = addContactNoteFieldToNullableContactNoteFieldArray(info.otherURLs, label, value);
          break;
        case COMPANY:
          info.company = value;
          break;
        case TITLE:
          info.jobTitle = value;
          break;
        case ADDRESS:
          info.addresses = addContactNoteFieldToNullableContactNoteFieldArray(info.addresses, label, value);
          break;
        case NAME:
          info.fullName = value;
          break;
        case TWITTER:
          info.twitterHandles = addStringToNullableStringArray(info.twitterHandles, value);
          break;
        case WEIBO:
          info.weiboHandles = addStringToNullableStringArray(info.weiboHandles, value);
          break;
        case LINKEDIN:
          info.linkedInProfileURL = value;
          break;
        case FACEBOOK:
          info.facebookProfileURL = value;
          break;
        case NOTE:
          info.memo = value;
          break;
        default:
          break;
        }
      }
    }

    // set profile image resource hash
    if (data.getProfileImageResourceHash() != null) {
      // Set only when present, so the avatar hash stays at ContactNoteInfo's default otherwise.
      info.avatarImageHash = data.getProfileImageResourceHash();
    }

    // set business card image resource hashes
    if (data.getCardImageResourceHashes() != null) {
      // Hashes are appended one by one through the nullable helper, so the list is created only
      // when there is at least one hash.
      for (String hash : data.getCardImageResourceHashes()) {
        info.resourceHashes = addStringToNullableStringArray(info.resourceHashes, hash);
      }
    }

    return info;
  }
}
