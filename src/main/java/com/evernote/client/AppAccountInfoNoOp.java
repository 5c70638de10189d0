/*
 * Gives the account-info type an inert implementation bound to AppAccountNoOp.INSTANCE. Most
 * overrides write one fixed warning through LOGGER and then return a constant default: false, 0,
 * null, an empty string, an empty list, a zero-length array or a fixed URL. Every void member,
 * whether a setter, clear, persist or listener call, discards its arguments. Nothing is stored, so
 * no getter reflects an earlier setter and callers may invoke members in any order with the same
 * results. Shared state is the single INSTANCE and the SyncStatus its constructor builds;
 * isChinaProfile is the one query that reads outside state, through the Login singleton.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.session.LoginInfo;
import com.evernote.edam.type.BusinessUserRole;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.type.User;
import com.evernote.edam.type.UserLoginChannel;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.SyncStatus;

import java.util.Collections;
import java.util.List;

/**
 * Declared final, so no subclass can change these fixed answers. The constructor is public, so
 * instances other than INSTANCE can exist, and each one builds its own SyncStatus rather than
 * sharing INSTANCE's.
 */
public final class AppAccountInfoNoOp extends AppAccountInfo {

    /**
     * Static fields initialize in textual order, so this object is constructed before LOGGER below
     * is assigned. While this constructor runs LOGGER is still null, and any path from
     * construction into one of the logging overrides would throw NullPointerException.
     */
    public static final AppAccountInfoNoOp INSTANCE = new AppAccountInfoNoOp();

    /**
     * Every logging override writes essentially the same text, so a warning in the log does not
     * name the member that was called; the call site has to be found some other way.
     */
    public static final Logger LOGGER = Logger.getLogger("AppAccountInfoNoOp");

    /**
     * Created once per instance and handed out by getSyncStatus on every call. setSyncStatus never
     * replaces it, so all callers of one instance share this same object for its whole life.
     */
    public final SyncStatus mSyncStatus;

    public AppAccountInfoNoOp() {
        // Passes 0 to the AppAccountInfo constructor; what that argument selects is decided there,
        // not in this file.
        super(0);
        // Must run before the next statement, because SyncStatus is built from getAccount(). With
        // the order swapped, SyncStatus would receive the account held before this call instead of
        // AppAccountNoOp.INSTANCE.
        setAccount(AppAccountNoOp.INSTANCE);
        // The -1 and 2 arguments are fixed here and nothing in this class passes other values.
        // Because the field is final, this object is the one getSyncStatus returns.
        mSyncStatus = new SyncStatus(getAccount(), -1, 2);
    }

    /**
     * Returns false even after setGcmRegistrationId or setGcmRegistrationIdSentToServer, since
     * both of those only log; the registration getters below likewise stay null.
     */
    @Override
    public boolean anyActiveGcmRegistration() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * Returns false even right after setEmailDigestsEnabled(true) or setEmailDigestsEnabled(true,
     * true), because neither overload stores the flag.
     */
    @Override
    public boolean areEmailDigestsEnabled() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * Code that branches on locally modified preferences always takes the unmodified branch here;
     * clearUserPreferencesData and the preference setters do not change this answer.
     */
    @Override
    public boolean areUserPreferencesLocallyModified() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * Agrees with isUserBusiness, isUserBusinessOrBetter, isUserBusinessOnlyAccount and
     * isUserLegacyBusinessAccount, which also return false, so business checks give a consistent
     * negative; setCanAccessBusiness(true) does not alter it.
     */
    @Override
    public boolean canAccessBusiness() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * This and the can-purchase and upsell queries that follow all return false, so no purchase,
     * extension or desktop-upsell option is ever reported as available from this object, whatever
     * the matching setters were passed.
     */
    @Override
    public boolean canExtendSubscription() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean canPurchasePlus() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean canPurchasePremium() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean canPurchasePro() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean canUpsellDesktop() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * Stays false after setShouldUpgradeThumbnails(true), which only logs.
     */
    @Override
    public boolean shouldUpgradeThumbnails() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * The Context is never dereferenced, so even a null argument does not throw here. No file,
     * database or preference is touched.
     */
    @Override
    public void clean(Context context) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * getAuthToken already returns null, so after this call the observable token state is the same
     * as before it.
     */
    @Override
    public void clearAuthToken() {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void clearBusinessUserInfo() {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void clearFlag(@NonNull Flag flag) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * getPassword returns null both before and after this call, and setEncodedPassword does not
     * give it a value either.
     */
    @Override
    public void clearSavedPassword() {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void clearUpdatedBusinessNoteCount() {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void clearUserPreferencesData() {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * Stays false after setCopiedResourcesToSnippets(), which logs and stores nothing; the three
     * did-queries below behave the same way with their setters.
     */
    @Override
    public boolean didCopyResourcesToSnippets() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean didUserAddShortcutOnAndroid() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean didUserSeeBusinessEmailToast() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean didUserSeeShortcuts() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * Returns 0 even after setAccountCreatedDate. A caller computing an age as now minus this
     * value gets now itself; for example, with now at 1000 the result is 1000.
     */
    @Override
    public long getAccountCreatedDate() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Null rather than an empty message, so any code that shows it to the user must check for null
     * first; setAuthFailureMsg does not change it.
     */
    @Override
    public String getAuthFailureMsg() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns null even after either setAuthToken overload. Java string concatenation turns a null
     * reference into the four characters "null", so a caller that builds a header by appending
     * this value sends that text instead of a token unless it checks first.
     */
    @Override
    public String getAuthToken() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns 0 while isAvailablePointsSet returns false, which lets a caller tell that the 0 is
     * an unset value rather than a real balance of zero.
     */
    @Override
    public int getAvailablePoints() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * getBootstrapAppVersion and getBootstrapServerPort return 0, and the name and URL getters
     * return null; setBootstrapProfileName and setBootstrapServerInfo change none of them.
     */
    @Override
    public int getBootstrapAppVersion() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getBootstrapProfileName() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public int getBootstrapServerPort() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getBootstrapServerUrl() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns 0, and isUserBusinessId answers false even when passed 0, so a test of whether an id
     * belongs to this user never matches, not even this method's own result.
     */
    @Override
    public int getBusinessId() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Nullable
    @Override
    public String getBusinessName() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns an empty string rather than null, as getBusinessShardId and
     * getBusinessWebApiUrlPrefix also do, so callers can call length() or isEmpty() on these three
     * without a null check. The other URL getters, such as getNotestoreUrl, return null instead.
     */
    @Override
    public String getBusinessNoteStoreUrl() {
        LOGGER.warn("Called on no-op account info");
        return "";
    }

    @Override
    public long getBusinessNotesLastUpdatedTime() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Returns the int 0 regardless of setBusinessRole, which accepts a BusinessUserRole but never
     * reads it.
     */
    @Override
    public int getBusinessRole() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getBusinessShardId() {
        LOGGER.warn("Called on no-op account info");
        return "";
    }

    @Override
    public long getBusinessUploadedSize() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Null, as are getUserEmail and getUserEvernoteEmail; setBusinessUserEmail does not change it.
     */
    @Override
    public String getBusinessUserEmail() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public int getBusinessVaultUserId() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getBusinessWebApiUrlPrefix() {
        LOGGER.warn("Called on no-op account info");
        return "";
    }

    @NonNull
    @Override
    public String getCardscanUrl() {
        LOGGER.warn("Called on no-op account info");
        return "https://cscan.notes.example/cardagain";
    }

    /**
     * Null even after setCollapsedStacks. A caller that splits this value to rebuild its
     * collapsed-stack set must treat null as empty.
     */
    @Override
    public String getCollapsedStacks() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Null, which agrees with isCommEngineUrlSet returning false; setCommEngineUrl changes
     * neither.
     */
    @Override
    public String getCommEngineUrl() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns 0, and getUserAdvertisedDeviceLimit also returns 0. If a caller compares the two,
     * used is less than limit is false (0 < 0) and used is at or over limit is true (0 >= 0).
     */
    @Override
    public int getCurrentDevicesUsed() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getCurrentInternalSku() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * The four default-notebook getters here and the two local ones below all return null;
     * setDefaultNotebookGuid, setDefaultBusinessNotebook and setDefaultBusinessCardNotebook leave
     * them so.
     */
    @Override
    public String getDefaultBusinessCardNotebook() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getDefaultBusinessNotebook() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getDefaultNotebook() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getDefaultPersonalNotebook() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns 0, and isDesktopUpsellCheckDone returns false; the desktop setters further down
     * store nothing.
     */
    @Override
    public long getDesktopEmailSent() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public long getDesktopUpsellCheckDate() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Null, while getUsername returns an empty string and getName also returns null. Code that
     * displays a name must handle both the null and the empty forms.
     */
    @Override
    public String getDisplayUsername() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns 0 alongside isEmailAddressVerified returning false, even after either
     * setEmailAddressVerified overload or setEmailAddressVerifiedFromUser.
     */
    @Override
    public long getEmailAddressLastConfirmed() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getEmailGateway() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns null for every key. setExtendedProperty stores nothing, so setExtendedProperty("k",
     * "v") followed by getExtendedProperty("k") still yields null.
     */
    @Override
    public String getExtendedProperty(String key) {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getGcmLastRegistrationId() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns null for any index, including negative or very large ones, because the index is
     * never used for a lookup and so cannot go out of bounds.
     */
    @Override
    public String getGcmRegistrationId(int index) {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getGcmRegistrationIdSentToServer() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getGoogleDriveAcct() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns false even after either setHasWorkChats overload.
     */
    @Override
    public boolean getHasWorkChats() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * Null for the name, and getIsAutoIncentive below returns false; setIncentiveName and
     * setIsAutoIncentive store nothing.
     */
    @Override
    public String getIncentiveName() {
        LOGGER.warn("Called on np-op account info");
        return null;
    }

    @Override
    public boolean getIsAutoIncentive() {
        LOGGER.warn("Called on np-op account info");
        return false;
    }

    /**
     * Returns 0 after either setLastAccountState overload, so a caller that compares the current
     * state with the last seen state always compares against 0.
     */
    @Override
    public int getLastAccountState() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Null, and none of the three setLastDBFilePath variants, including
     * setLastDBFilePathAndCommit, writes a path, so this stays null.
     */
    @Override
    public String getLastDBFilePath() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getLastPurchaseCompleteTime() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getLastSeenUpdateCount() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * The last-sync and last-refresh times here all return 0. A staleness test of the form now
     * minus last greater than an interval is therefore true whenever now exceeds that interval.
     */
    @Override
    public long getLastServerAccInfoTimestamp() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public long getLastUserObjectSyncTime() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public long getLastUserRefreshTimeMS() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Declares throws Exception, so callers still need a catch block or a throws clause even
     * though this body always returns 0 and does not throw.
     */
    @Override
    public long getLocalAccountSize() throws Exception {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getLocalDefaultBusinessNotebook() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getLocalDefaultNotebook() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns 0 regardless of setLoginDate.
     */
    @Override
    public long getLoginDate() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Null, so callers must not read fields from the result without checking it.
     */
    @Override
    public LoginInfo getLoginInfo() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @NonNull
    @Override
    public String getMarketingUrl() {
        LOGGER.warn("Called on no-op account info");
        return "https://notes.example";
    }

    /**
     * Returns 0, as do getNoteSizeMax and getResourceSizeMax. A size check of the form size at
     * most max then passes only for size 0: a 1-byte item fails, since 1 <= 0 is false.
     */
    @Override
    public long getMaterialSizeMax() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getMessageStoreUrl() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Null, consistent with isNameSet returning false.
     */
    @Override
    public String getName() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getNextPaymentDue() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public ServiceLevel getNextServiceLevel() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getNoteSizeMax() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getNotestoreUrl() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * The SQL string is never parsed or run, so a null or malformed argument does not throw; the
     * result is always 0.
     */
    @Override
    public int getNumberOf(String sql) {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * This and the other count getters up to getNumberOfTags return 0; setEntityCounts and the
     * setNumberOf setters store nothing, so the counts never move. A caller dividing by one of
     * them with int arithmetic gets an ArithmeticException.
     */
    @Override
    public int getNumberOfBusinessNotes() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getNumberOfLinkedNotebooks() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getNumberOfLinkedTags() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getNumberOfNotebooks() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getNumberOfNotes() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getNumberOfPlaces() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getNumberOfShortcuts() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getNumberOfTags() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public long getOneClickAccountCreationDate() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getOneClickPasswordUrl() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Both overloads return 0; the fragment name in the second is not read, so null is accepted.
     */
    @Override
    public long getPartnershipUploadBlockedUntil() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public long getPartnershipUploadBlockedUntil(String fragmentName) {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Null regardless of setEncodedPassword and clearSavedPassword.
     */
    @Override
    public String getPassword() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns without logging. Each call allocates a new zero-length array, so callers can read
     * length (0) without a null check, but two results are distinct objects: == between them is
     * false, while Arrays.equals is true. setGcmSharedSecret does not change what is returned.
     */
    @Override
    public byte[] getGcmSharedSecret() {
        return new byte[0];
    }

    @Override
    public long getPdfTrialEnd() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public long getPhotoLastUpdatedTime() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Null, with getPhotoLastUpdatedTime at 0; the photo setters store nothing.
     */
    @Override
    public String getPhotoUrl() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns 0 after either setPreferencesUsn overload.
     */
    @Override
    public int getPreferencesUsn() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Null, so a chained call such as getPrefs().edit() throws NullPointerException. Listener
     * registration below is inert as well.
     */
    @Override
    public SharedPreferences getPrefs() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Null commerce service; getPremiumStatus is also null, and every premium time getter here
     * returns 0.
     */
    @Override
    public String getPremiumCommerceService() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public long getPremiumExpiredTime() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getPremiumOrderStatus() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getPremiumStatus() {
        LOGGER.warn("Called on np-op account info");
        return null;
    }

    /**
     * Returns 0, as does getPremiumTimeStartMS below; neither setPremiumTimeLimitMS overload
     * changes them, so a computed premium span of end minus start is 0.
     */
    @Override
    public long getPremiumTimeEndMS() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public long getPremiumTimeStartMS() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public long getPremiumUpgradeMS() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public ServiceLevel getPreviousServiceLevel() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Collections.emptyList() is immutable and shared. A loop over it runs zero times, and calling
     * add or remove on it throws UnsupportedOperationException.
     */
    @Override
    public List<Pair<String, String>> getProperties() {
        LOGGER.warn("Called on no-op account info");
        return Collections.emptyList();
    }

    @Override
    public int getReferAFriendUpsellTrials() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public long getResourceSizeMax() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public long getServiceAccountSize() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getServiceHost() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @NonNull
    @Override
    public ServiceLevel getServiceLevel() {
        LOGGER.warn("Called on no-op account info");
        return ServiceLevel.BASIC;
    }

    /**
     * 0 is the platform's null resource id (Resources.ID_NULL), so passing it to a color lookup
     * through Resources would fail with Resources.NotFoundException rather than yield a color.
     */
    @Override
    public int getServiceLevelColorResId() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getServiceLevelForAnalytics() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getServiceUrl() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns 0, since setSetupUserInProgress stores nothing; isSetupUserResultSuccessful stays
     * false after setSetupUserResult(true).
     */
    @Override
    public long getSetupUserInProgressTime() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getShardId() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns 0, as does getSubscriptionInfoValidUntil. A validity test of the form validUntil
     * greater than now is false for any positive now.
     */
    @Override
    public long getSubscriptionExpirationDate() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public long getSubscriptionInfoValidUntil() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getSupportUrl() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @NonNull
    @Override
    public SyncStatus getSyncStatus() {
        LOGGER.warn("Called on no-op account info");
        return mSyncStatus;
    }

    @Override
    public int getUpdatedBusinessNotes() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public long getUploadCycleEndMS() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Returns 0, like getUploadedSize. A percentage computed with long arithmetic as uploaded *
     * 100 / limit is 0 * 100 / 0 and throws ArithmeticException; the same in double yields NaN.
     */
    @Override
    public long getUploadLimit() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public long getUploadedSize() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getUserAdvertisedDeviceLimit() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Null even though isUserEmailAvailable returns true, so a caller that tests that flag before
     * reading the email still receives null here.
     */
    @Override
    public String getUserEmail() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getUserEvernoteEmail() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public int getUserLinkedNotebookMax() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public int getUserMailLimitDaily() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Returns null without writing a warning, and setUserMobile stores nothing.
     */
    @Override
    public String getUserMobile() {
        return null;
    }

    @Override
    public int getUserNoteResourceCountMax() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getUserNotebook() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public int getUserNotebookMax() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public long getUserPreferencesLastUpdatedTime() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * Returns 0 alongside isUserPrivilegeSet returning false; neither setUserPrivilege overload
     * changes either.
     */
    @Override
    public int getUserPrivilege() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    @Override
    public String getUserStoreUrl() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getUserTimezone() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getUserWebSocketUrl() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @NonNull
    @Override
    public String getUsername() {
        LOGGER.warn("Called on no-op account info");
        return "";
    }

    @Override
    public long getUsnChangedTime() {
        LOGGER.warn("Called on no-op account info");
        return 0;
    }

    /**
     * This URL getter and the three below return null; their setters, with or without the persist
     * flag, store nothing.
     */
    @Override
    public String getUtilityUrl() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getWebPrefixUrl() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getWebUiUrl() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    @Override
    public String getWorkspaceDashboardUrl() {
        LOGGER.warn("Called on no-op account info");
        return null;
    }

    /**
     * Returns false while isPayingUser also returns false, so a caller that treats the two as
     * opposites gets neither answer for this object.
     */
    @Override
    public boolean hasNeverPaid() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isAmazonRecurring() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isAvailablePointsSet() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isBusinessEnableSSODone() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isBusinessSSONeeded() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * Unlike the fixed answers elsewhere, this follows the bootstrap profile currently selected in
     * Login, so it can change between calls. It is not tied to getBootstrapProfileName, which
     * stays null.
     */
    @Override
    public boolean isChinaProfile() {
        LOGGER.warn("Called on no-op account info");
        return Login.getInstance().isSelectedBootstrapProfileChinaProfile();
    }

    @Override
    public boolean isCommEngineUrlSet() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * Returns false after either setIsDBCreated overload.
     */
    @Override
    public boolean isDBCreated() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isDesktopUpsellCheckDone() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isEmailAddressVerified() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isEvernoteEmployee() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isExistingUser() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isFacebookEnabled() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * False for every flag; setFlag(f) followed by isFlagSet(f) still gives false.
     */
    @Override
    public boolean isFlagSet(@NonNull Flag flag) {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isGiftSubscriptionsEnabled() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isGnomeActive() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isGnomeWarmingPeriod() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isGroupAccountMember() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isGroupAccountOwner() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isHomeExploreEnabled() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isHomeMarketEnabled() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isHomePlacesEnabled() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isHomeSkitchEnabled() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isHomeSnoteEnabled() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isNameSet() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isNoteSharingEnabled() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isNotebookSharingEnabled() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * The three upload-threshold notices all report false, consistent with getUploadedSize
     * returning 0.
     */
    @Override
    public boolean isNotifiedUploadOver50() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isNotifiedUploadOver75() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isNotifiedUploadOver95() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isOneClickAccount() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isPayingUser() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isPaypalRecurring() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * Returns false without writing a warning; isSubscriptionRecurring and the two payment-channel
     * recurring queries also return false.
     */
    @Override
    public boolean isRecurring() {
        return false;
    }

    /**
     * False for every guid, including null, which is never dereferenced;
     * setReminderSubscriptionBannerDismissedForNotebooks stores nothing.
     */
    @Override
    public boolean isReminderSubscriptionBannerDismissedForNotebook(String notebookGuid) {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * Both search-index queries return false, so the state reads as neither indexed nor indexing,
     * whatever their setters were passed.
     */
    @Override
    public boolean isSearchIndexed() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isSearchIndexingInProgress() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isServiceLevelSet() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isSetupUserResultSuccessful() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isShortcutsCollapsed() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isSponsoredAccountsEnabled() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isSubscriptionCancellationPending() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isSubscriptionPending() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * Shares its name with the boolean query above but is a void setter; both flags are ignored,
     * so isSubscriptionPending() stays false.
     */
    @Override
    public void isSubscriptionPending(boolean subscriptionPending, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public boolean isSubscriptionRecurring() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isTeamStarterPackSetupPending() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isTeamStarterPackSetupStarted() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isTwitterEnabled() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isUpgradeable() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isUserBusiness() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * False for every id, including 0, which is what getBusinessId returns.
     */
    @Override
    public boolean isUserBusinessId(int businessId) {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * Returns false while isUserPersonalOnlyAccount below also returns false, so the account reads
     * as neither business-only nor personal-only.
     */
    @Override
    public boolean isUserBusinessOnlyAccount() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isUserPersonalOnlyAccount() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isOpenIDUser() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isUserBusinessOrBetter() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isUserLegacyBusinessAccount() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * This and the other tier checks through isUserPro return false, matching getServiceLevel's
     * BASIC answer.
     */
    @Override
    public boolean isUserPlus() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isUserPlusOrBetter() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isUserPremium() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isUserPremiumOrBetter() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isUserPrivilegeSet() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public boolean isUserPro() {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * Returns true without writing a warning, making it the only boolean query here with a fixed
     * true answer; setUserEmailAvailable(false) does not change it.
     */
    @Override
    public boolean isUserEmailAvailable() {
        return true;
    }

    /**
     * The argument is not parsed, so any string, null included, gives false.
     */
    @Override
    public boolean matchesUserServiceLevel(String xml) {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    /**
     * Nothing is written; calling it after any setter leaves stored state exactly as before.
     */
    @Override
    public void persist() {
        LOGGER.warn("Called on no-op account info");

    }

    @Override
    public void persistSyncState() {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * The listener is not stored, so it is never notified of any change, and passing null does not
     * throw.
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setAccountCreatedDate(long timestamp, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setAuthFailureMsg(String msg) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setAuthToken(String authToken) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * The persist flag has no effect: true and false both lead only to one warning, and
     * getAuthToken stays null.
     */
    @Override
    public void setAuthToken(String authToken, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setAvailablePoints(int points, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setBootstrapAppVersion(int version, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setBootstrapProfileName(String name, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * Neither the URL nor the port is kept, so the bootstrap getters still return null and 0.
     */
    @Override
    public void setBootstrapServerInfo(String url, int port, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessEnableSSODone(boolean done) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessId(int businessId) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessId(int businessId, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessName(String businessName) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessName(String businessName, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessNoteStoreUrl(String businessNotestoreUrl) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessNotesLastUpdatedTime(long businessNoteLastUpdatedTime) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessRole(BusinessUserRole role) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessShardId(String businessShardId) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessUploadedSize(long businessUploadedSize) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessUserEmail(String businessUserEmail, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessVaultUserId(int userId) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setBusinessWebApiUrlPrefix(String businessWebApiUrlPrefix) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setCanAccessBusiness(boolean canAccess) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setCanPurchasePlus(boolean canPurchase, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setCanPurchasePremium(boolean canPurchase, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setCanPurchasePro(boolean canPurchase, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setCanUpsellDesktop(boolean canUpsell) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setCardscanUrl(String cardscanUrl, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setCollapsedStacks(String collapsedStacks) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setCommEngineUrl(String commEngineUrl, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setCopiedResourcesToSnippets() {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setCurrentDevicesUsed(int currentDevicesUsed, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setCurrentInternalSku(String currentInternalSku, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setDefaultBusinessCardNotebook(String guid) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setDefaultBusinessNotebook(String guid) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setDefaultNotebookGuid(String defaultNotebookGuid) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setDefaultNotebookGuid(String defaultNotebookGuid, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setDesktopEmailSent(long emailed) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setDesktopUpsellCheckDate(long timestamp) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setDesktopUpsellCheckDone(boolean done) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setDisplayUsername(String displayUsername) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setDisplayUsername(String displayUsername, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setEmailAddressLastConfirmed(long lastConfirmed) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setEmailAddressLastConfirmed(long lastConfirmed, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setEmailAddressVerified(boolean verified) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setEmailAddressVerified(boolean verified, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * Returns false without reading the user, so a null User does not throw and logException is
     * never consulted.
     */
    @Override
    public boolean setEmailAddressVerifiedFromUser(User user, boolean logException) {
        LOGGER.warn("Called on no-op account info");
        return false;
    }

    @Override
    public void setEmailDigestsEnabled(boolean enabled) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setEmailDigestsEnabled(boolean enabled, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setEmailGateway(String emailGateway, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setEncodedPassword(String encodedPassword) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * All eleven counts are discarded, so every count getter still returns 0 after this call.
     */
    @Override
    public void setEntityCounts(int notebooks, int notes, int tags, int linkedNotebooks, int linkedTags, int places, int shortcuts, int businessNotes, int updatedBusinessNotes, int resources, int savedSearches) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * Discards the pair, which is why getExtendedProperty returns null for the same key
     * afterwards.
     */
    @Override
    public void setExtendedProperty(String key, String value) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setFacebookEnabled(boolean facebookEnabled, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setFlag(@NonNull Flag flag) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setGcmRegistrationId(String gcmRegistrationId, int gcmRegistrationVersion) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setGcmRegistrationIdSentToServer(String gcmRegistrationIdSentToServer) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * The array is neither kept nor copied; later calls to getGcmSharedSecret still return new
     * zero-length arrays.
     */
    @Override
    public void setGcmSharedSecret(byte[] secret) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setGiftSubscriptionsEnabled(boolean giftSubscriptionsEnabled, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setGoogleDriveAcct(String googleDriveAcct) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setHasWorkChats(boolean hasWorkChats) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setHasWorkChats(boolean hasWorkChats, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setHomeExploreEnabled(boolean enabled) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setHomeMarketEnabled(boolean enabled) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setHomePlacesEnabled(boolean enabled) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setHomeSkitchEnabled(boolean enabled) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setHomeSnoteEnabled(boolean enabled) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setIncentiveName(String incentiveName) {
        LOGGER.warn("Called on np-op account info");
    }

    @Override
    public void setIsAutoIncentive(boolean isAutoIncentive) {
        LOGGER.warn("Called on np-op account info");
    }

    @Override
    public void setIsBusinessSSONeeded(boolean needed) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setIsDBCreated(boolean isDBCreated) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setIsDBCreated(boolean isDBCreated, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setIsGnomeActive(boolean gnomeActive, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setIsGnomeWarmingPeriod(boolean gnomeWarming, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setIsGroupAccountMember(boolean isGroupAccountMember, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setIsGroupAccountOwner(boolean isGroupAccountOwner, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setIsSearchIndexed(boolean isSearchIndexed) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setIsSearchIndexingInProgress(boolean inProgress) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setIsShortcutsCollapsed(boolean isShortcutsCollapsed) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setIsSubscriptionRecurring(boolean subscriptionRecurring, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setLastAccountState(int accountState) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setLastAccountState(int accountState, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setLastDBFilePath(String lastDBFilePath) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setLastDBFilePath(String lastDBFilePath, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * Despite the commit in its name, this writes nothing, the same as the other two
     * setLastDBFilePath overloads.
     */
    @Override
    public void setLastDBFilePathAndCommit(String lastDBFilePath) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setLastPurchaseCompleteTime(long lastPurchaseCompleteTime) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setLastPurchaseCompleteTime(long lastPurchaseCompleteTime, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setLastSeenUpdateCount(int lastSeenUpdateCount, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setLastServerAccInfoTimestamp(long lastServertAccinfoTimeStamp) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setLastServerAccInfoTimestamp(long lastServertAccinfoTimeStamp, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setLastUserObjectSyncTimeMillis(long timeMillis) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setLastUserRefreshTimeMS(long last) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setLastUserRefreshTimeMS(long last, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setLocalDefaultBusinessNotebook(String defaultGuid) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setLocalDefaultNotebook(String defaultGuid) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setLoginDate(long loginDate, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setMarketingUrl(String marketingUrl, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setMaterialSizeMax(long maxSize) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setMaterialSizeMax(long maxSize, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setMessageStoreUrl(String messageStoreUrl, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setNextPaymentDue(long nextPaymentDue) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setNextPaymentDue(long nextPaymentDue, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setNoteResourceCountMax(int max, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setNoteSharingEnabled(boolean enabled, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setNoteSizeMax(long noteSizeMax) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setNoteSizeMax(long noteSizeMax, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setNotebookSharingEnabled(boolean enabled, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setNotestoreUrl(String notestoreUrl) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setNotestoreUrl(String notestoreUrl, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setNumberOfLinkedNotebooks(int linkedNotebookCount) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setNumberOfLinkedTags(int linkedTagCount) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setNumberOfNotebooks(int notebookCount) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setNumberOfPlaces(int placeCount) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setNumberOfShortcuts(int shortcutCount) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setNumberOfTag(int tagCount) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setOneClickAccountCreationDate(long oneClickAccountCreationDate) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setOneClickPasswordUrl(String oneClickPasswordUrl) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPartnershipUploadBlockedUntil(long partnershipUploadBlockedUntil) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPartnershipUploadBlockedUntil(String fragmentName, long milliseconds) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPdfTrialEnd(long milliseconds) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPhotoLastUpdatedTime(long photoLastUpdatedTime) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPhotoLastUpdatedTime(long photoLastUpdatedTime, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPhotoUrl(String photoUrl) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPhotoUrl(String photoUrl, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPreferencesUsn(int preferencesUsn) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPreferencesUsn(int preferencesUsn, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPremiumCommerceService(String commerceService) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPremiumCommerceService(String commerceService, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPremiumExpiredTime(long premiumExpiredTime) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPremiumOrderStatus(int premiumOrderStatus, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPremiumStatus(String premiumStatus) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * Both values are dropped, so getPremiumTimeStartMS and getPremiumTimeEndMS keep returning 0.
     */
    @Override
    public void setPremiumTimeLimitMS(long expiration, long premiumTimeStartMs) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPremiumTimeLimitMS(long expiration, long premiumTimeStartMs, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * The updateServer flag is ignored and no request is made; getPremiumUpgradeMS stays 0.
     */
    @Override
    public void setPremiumUpgradeMS(long premiumUpgradeMS, boolean updateServer) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setPreviousServiceLevel(ServiceLevel previousServiceLevel, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setReferAFriendUpsellTrials(int referAFriendUpsellTrials) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * Accepts any number of guids, zero or a null array included, because the array is never read.
     */
    @Override
    public void setReminderSubscriptionBannerDismissedForNotebooks(String... notebookGuids) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setResourceSizeMax(long maxSize) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setResourceSizeMax(long maxSize, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setServiceAccountSize(long size, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setServiceHost(String host, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setServiceLevel(ServiceLevel serviceLevel) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setServiceLevel(ServiceLevel serviceLevel, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setServiceUrl(String serviceUrl, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setSetupUserInProgress(boolean inProgress) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setSetupUserResult(boolean completedSuccessfully) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setShardId(String shardId) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setShardId(String shardId, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setShouldUpgradeThumbnails(boolean shouldUpgradeThumbnails) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setSponsoredAccountsEnabled(boolean sponsoredAccountsEnabled, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setSubscriptionCancellationPending(boolean subscriptionCancellationPending, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setSubscriptionExpirationDate(long subscriptionExpirationDate, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setSubscriptionInfoValidUntil(long date, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setSupportUrl(String championUrl, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setSyncStatus(@NonNull SyncStatus status) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * None of the three team-setup setters changes state, so isTeamStarterPackSetupStarted and
     * isTeamStarterPackSetupPending stay false after any of them.
     */
    @Override
    public void setTeamStarterPackSetupCompleted() {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setTeamStarterPackSetupPending() {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setTeamStarterPackSetupStarted() {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setTwitterEnabled(boolean twitterEnabled, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUpdatedBusinessNoteCount(int updatedBusinessNotes) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUploadCycleEndMS(long uploadCycleEndMS) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUploadCycleEndMS(long uploadCycleEndMS, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUploadLimit(long uploadLimit) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUploadLimit(long uploadLimit, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * Both setUploadedPercentage overloads discard the value, and the upload-threshold notices
     * stay false.
     */
    @Override
    public void setUploadedPercentage(int uploadPercentage) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUploadedPercentage(int uploadPercentage, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUploadedSize(long uploadedSize) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserAddedShortcutOnAndroid() {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserAdvertisedDeviceLimit(int userAdvertisedDeviceLimit, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserEmail(String userEmail) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserEmail(String userEmail, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserEmailAvailable(boolean userEmailAvailable) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserEvernoteEmail(String userEvernoteEmail) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserEvernoteEmail(String userEvernoteEmail, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserId(int userId) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserId(int userId, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserLinkedNotebookMax(int userLinkedNotebooksMax, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserMailLimitDaily(int userMailLimitDaily) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserMailLimitDaily(int userMailLimitDaily, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * The body is empty, so unlike most setters this one writes no warning; the channel is never
     * read, so null is accepted.
     */
    @Override
    public void setUserMobile(UserLoginChannel channel) {
    }

    @Override
    public void setUserNotebook(String userNotebook) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserNotebookMax(int userNotebooksMax, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserPreactivated(boolean isUserPreactivated) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserPreactivated(boolean isUserPreactivated, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserPreferencesLastUpdatedTime(long userPreferencesLastUpdatedTime) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserPreferencesLastUpdatedTime(long userPreferencesLastUpdatedTime, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserPrivilege(int userPrivilege) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserPrivilege(int userPrivilege, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserSawBusinessEmailToast() {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserSawShortcuts(boolean userSawShortcuts) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserStorageLimit(long limit, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserStoreUrl(String userStoreUrl) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserStoreUrl(String userStoreUrl, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserTimezone(String userTimezone) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserTimezone(String userTimezone, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserWebSocketUrl(String userWebSocketUrl) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUserWebSocketUrl(String userWebSocketUrl, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUsername(String username) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUsername(String username, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUsnChangedTime(long lastUsnChangedTime) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUtilityUrl(String utilityUrl) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setUtilityUrl(String utilityUrl, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setWebPrefixUrl(String webPrefixUrl) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setWebPrefixUrl(String webPrefixUrl, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setWebUiUrl(String webUiUrl, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setWorkspaceDashboardUrl(String url, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setZYNotebookGuid(String notebookGuid) {
        // nothing to do
    }

    /**
     * Returns null without writing a warning; setZYNotebookGuid stores nothing that could change
     * this.
     */
    @Override
    public String getZYNotebookGuid() {
        return null;
    }

    /**
     * These four recurring setters leave isAmazonRecurring and isPaypalRecurring at false, with or
     * without the persist flag.
     */
    @Override
    public void setisAmazonRecurring(boolean isRecur) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setisAmazonRecurring(boolean isRecur, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setisPaypalRecurring(boolean isRecur) {
        LOGGER.warn("Called on no-op account info");
    }

    @Override
    public void setisPaypalRecurring(boolean isRecur, boolean persist) {
        LOGGER.warn("Called on no-op account info");
    }

    /**
     * Since register stores nothing, removing a listener here, even one never registered or null,
     * has no effect beyond the warning.
     */
    @Override
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOGGER.warn("Called on no-op account info");
    }
}
