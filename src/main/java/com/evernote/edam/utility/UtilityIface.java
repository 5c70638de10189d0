/*
 * Declares the remote operations of one service as a Java interface. Every method takes the
 * caller's authentication token as its first argument, except insertShareNoteEventLog, which takes
 * only a request object. Every method lists TException among its declared failures. The methods
 * fall into groups that share request and result types, such as PinnedContent,
 * GetWorkspaceResponseSpec with GetWorkspaceResponse, and SurveyEntityType. Any state or call
 * order lives in the implementing class, not in these signatures.
 */
package com.evernote.edam.utility;

import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteResultSpec;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.notestore.UpdateNoteIfUsnMatchesResult;
import com.evernote.edam.space.GetWorkspaceResponse;
import com.evernote.edam.space.GetWorkspaceResponseSpec;
import com.evernote.edam.space.ManageWorkspaceSharingRequest;
import com.evernote.edam.space.ManageWorkspaceSharingResponse;
import com.evernote.edam.space.Workspace;
import com.evernote.edam.space.WorkspaceFilter;
import com.evernote.edam.space.WorkspacePrivilegeLevel;
import com.evernote.edam.type.CooperationSpaceParameters;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.OpenIdCredential;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.UserRestrictions;
import com.evernote.thrift.TException;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface UtilityIface {

  /**
   * Besides the token, this takes a second String, pageToken. EDAMNotFoundException is not among
   * its declared failures, unlike setRelatedContentSourceActivated below.
   */
  public RelatedContentProfilePage getRelatedContentProfilePage(String authenticationToken, String pageToken) throws EDAMSystemException, EDAMUserException, TException;

  public List<RelatedContentSourcePreference> getRelatedContentSourcePreferences(String authenticationToken) throws EDAMSystemException, EDAMUserException, TException;

  /**
   * Of the related-content calls, this is the only one that also declares EDAMNotFoundException.
   * The primitive boolean activated means the caller always passes an explicit true or false.
   */
  public void setRelatedContentSourceActivated(String authenticationToken, String sourceGuid, boolean activated) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException;

  public void addRelatedContentProfiles(String authenticationToken, List<RelatedContentProfile> profiles) throws EDAMSystemException, EDAMUserException, TException;

  /**
   * clearRelatedContentProfiles and updateRelatedContentProfiles share the same parameter list and
   * declared failures, so swapping one call for the other needs no other change at the call site.
   */
  public void clearRelatedContentProfiles(String authenticationToken, String noteGuid) throws EDAMSystemException, EDAMUserException, TException;

  public void updateRelatedContentProfiles(String authenticationToken, String noteGuid) throws EDAMSystemException, EDAMUserException, TException;

  /**
   * getOAuthCredential, hasOAuthCredential and deleteOAuthCredential key a credential by a short
   * serviceId.
   */
  public OAuthCredential getOAuthCredential(String authenticationToken, short serviceId) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException;

  /**
   * Returns a primitive boolean, so the answer is never null. Unlike getOAuthCredential, it
   * declares no EDAMNotFoundException, so a caller can test for a credential without handling that
   * exception.
   */
  public boolean hasOAuthCredential(String authenticationToken, short serviceId) throws EDAMSystemException, EDAMUserException, TException;

  /**
   * Identifies the service through the OAuthCredential argument itself rather than a separate
   * serviceId, and returns an OAuthCredential.
   */
  public OAuthCredential setOAuthCredential(String authenticationToken, OAuthCredential credential) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public void deleteOAuthCredential(String authenticationToken, short serviceId) throws EDAMNotFoundException, EDAMSystemException, EDAMUserException, TException;

  /**
   * Google credentials are keyed by a String scope rather than a short serviceId.
   * invalidateGoogleOauthCredential below takes no scope at all, only the token.
   */
  public OAuthCredential getScopedGoogleOAuthCredential(String authenticationToken, String scope) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException;

  public boolean hasGoogleOAuthCredential(String authenticationToken, String scope) throws EDAMSystemException, EDAMUserException, TException;

  public void invalidateGoogleOauthCredential(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  public void associateOpenIDWithUser(String authenticationToken, OpenIdCredential credential) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  /**
   * associateOpenIDWithUser and dissociateOpenIDFromUser each take a single OpenIdCredential.
   * dissociateAllOpenIDsFromUser takes none and, unlike those two, declares no
   * EDAMNotFoundException.
   */
  public void dissociateOpenIDFromUser(String authenticationToken, OpenIdCredential credential) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public void dissociateAllOpenIDsFromUser(String authenticationToken) throws EDAMSystemException, EDAMUserException, TException;

  /**
   * Pinned-content calls address a widget by a String widgetId. Unpin and pin identify the item by
   * a PinnedEntityType plus guid pair; unpin reports a primitive boolean, while pin returns a
   * PinnedContent.
   */
  public boolean unpinContentFromWidget(String authenticationToken, String widgetId, PinnedEntityType entityType, String guid) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException;

  /**
   * Takes one replacement list, whereas updateContentOfPinnedWidget takes two lists. Both return a
   * List<PinnedContent>.
   */
  public List<PinnedContent> replaceAllPinnedContentOfWidget(String authenticationToken, String widgetId, List<PinnedContent> replacements) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException;

  public PinnedContent pinContentToWidget(String authenticationToken, String widgetId, PinnedEntityType entityType, String guid) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException;

  public List<PinnedContent> listPinnedContent(String authenticationToken, String widgetId) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException;

  /**
   * contentToReplace and replaceWith are separate parameters. The signature does not tie their
   * lengths or order together.
   */
  public List<PinnedContent> updateContentOfPinnedWidget(String authenticationToken, String widgetId, List<PinnedContent> contentToReplace, List<PinnedContent> replaceWith) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException;

  /**
   * sendMarketingEmail and fileSupportTicket return void and declare no EDAMNotFoundException, so
   * a caller learns of success only by the call returning without an exception.
   */
  public void sendMarketingEmail(String authenticationToken, MarketingEmailParameters params) throws EDAMUserException, EDAMSystemException, TException;

  public void fileSupportTicket(String authenticationToken, SupportTicket ticket) throws EDAMUserException, EDAMSystemException, TException;

  public void claimMessageInvitation(String authenticationToken, String inviteGuid) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException;

  /**
   * Its only input is the token, whereas claimMessageInvitation above also needs an inviteGuid.
   */
  public MessagingInvitation getMessageInvitation(String authenticationToken) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException;

  /**
   * Returns UserRestrictions from the type package rather than a type of this package.
   */
  public UserRestrictions getUserRestrictions(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException;

  public void enrollInBetaFeature(String authenticationToken, String uniqueName) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  /**
   * enrollInBetaFeature names a feature by uniqueName, while this call uses featureKey plus a
   * platform String and a primitive boolean enabled. One call can therefore switch a feature
   * either way for one platform value.
   */
  public void enableBetaFeature(String authenticationToken, String featureKey, String platform, boolean enabled) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public List<BetaFeatureEnrollment> listBetaFeatureEnrollments(String authenticationToken) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException;

  public List<BetaFeature> listBetaFeatures(String authenticationToken) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException;

  /**
   * listBetaFeatureEnrollments, listBetaFeatures and this call take only the token. This one
   * returns plain Strings instead of typed objects.
   */
  public List<String> listEnabledFeatures(String authenticationToken) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException;

  public void sendVerificationEmail(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  public void confirmEmailAddress(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  /**
   * Both oldPassword and newPassword arrive as plain String arguments alongside the token.
   */
  public void updatePassword(String authenticationToken, String oldPassword, String newPassword) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  /**
   * Returns its values as one JSON String rather than a typed structure, so the caller must parse
   * it. The single request object is named configValueKey.
   */
  public String getConfigValuesAsJSON(String authenticationToken, ConfigValuesRequest configValueKey) throws EDAMUserException, EDAMSystemException, TException;

  public List<Notebook> listNotebooksForIonOnly(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException;

  /**
   * offset and maxNotes are primitive ints, so they cannot be null. Limits on them, such as a
   * negative offset, are not expressed in the signature. findNotesCardMetadata takes the same
   * parameters but returns a different type.
   */
  public NotesMetadataList findNotesMetadataForIon(String authenticationToken, NoteFilter filter, int offset, int maxNotes, NotesMetadataResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  /**
   * Looks up an explicit list of guids with a NoteResultSpec. findNotesCardMetadata instead takes
   * a NoteFilter with paging ints and a NotesMetadataResultSpec. Both return
   * List<NoteCardMetadata>.
   */
  public List<NoteCardMetadata> getNotesCardMetadata(String authenticationToken, List<String> guids, NoteResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, TException;

  public List<NoteCardMetadata> findNotesCardMetadata(String authenticationToken, NoteFilter filter, int offset, int maxNotes, NotesMetadataResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  /**
   * sendWorkspaceViewedEvent, leaveWorkspace, requestAccessToWorkspace and joinWorkspace share one
   * shape: token plus workspaceId, a void result and identical declared failures. At the call site
   * they differ only in name.
   */
  public void sendWorkspaceViewedEvent(String authenticationToken, String workspaceId) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public void leaveWorkspace(String authenticationToken, String workspaceId) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public void requestAccessToWorkspace(String authenticationToken, String workspaceId) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public void joinWorkspace(String authenticationToken, String workspaceId) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  /**
   * updateWorkspace and createWorkspace both take and return a Workspace, but createWorkspace
   * declares no EDAMNotFoundException.
   */
  public Workspace updateWorkspace(String authenticationToken, Workspace workspace) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  /**
   * Returns a primitive int rather than an object, so there is no null result.
   */
  public int addAllUsersFromBusinessToSpace(String authenticationToken, String spaceId) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public Workspace createWorkspace(String authenticationToken, Workspace workspace) throws EDAMSystemException, EDAMUserException, TException;

  /**
   * Takes no filter and returns plain Workspace objects. listWorkspacesWithResultSpec instead
   * takes a GetWorkspaceResponseSpec and a WorkspaceFilter, and returns GetWorkspaceResponse
   * objects.
   */
  public List<Workspace> listWorkspaces(String authenticationToken) throws EDAMSystemException, EDAMUserException, TException;

  public List<NotebookSummary> getWorkspaceNotebookSummary(String authenticationToken, String workspaceId) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException;

  public ManageWorkspaceSharingResponse manageWorkspaceSharing(String authenticationToken, ManageWorkspaceSharingRequest request) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public void expungeWorkspace(String authenticationToken, String workspaceGuid) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  /**
   * getWorkspace, listWorkspacesWithResultSpec, getWorkspaceIfUserHasPrivilege and
   * createWorkspaceWithResultSpec all take a GetWorkspaceResponseSpec and return
   * GetWorkspaceResponse, so one spec object can be passed to each of them.
   */
  public GetWorkspaceResponse getWorkspace(String authenticationToken, String spaceGuid, GetWorkspaceResponseSpec resultSpec) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public List<GetWorkspaceResponse> listWorkspacesWithResultSpec(String authenticationToken, GetWorkspaceResponseSpec resultSpec, WorkspaceFilter filter) throws EDAMSystemException, EDAMUserException, TException;

  /**
   * Returns a Set, so by the Set contract no guid appears twice in the result.
   */
  public Set<String> listSyncingNotebookGuidsInBusinessAccount(String authenticationToken) throws EDAMSystemException, EDAMUserException, TException;

  /**
   * Adds a WorkspacePrivilegeLevel argument to getWorkspace's parameters. Both declare the same
   * failures.
   */
  public GetWorkspaceResponse getWorkspaceIfUserHasPrivilege(String authenticationToken, String spaceGuid, GetWorkspaceResponseSpec resultSpec, WorkspacePrivilegeLevel returnWorkspaceIfUserHasAtLeastPrivilegeLevel) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public GetWorkspaceResponse createWorkspaceWithResultSpec(String authenticationToken, Workspace workspace, GetWorkspaceResponseSpec resultSpec) throws EDAMSystemException, EDAMUserException, TException;

  /**
   * Takes a Note and returns an UpdateNoteIfUsnMatchesResult from the notestore package. Resource
   * changes travel separately as a ResourcesUpdateRequest.
   */
  public UpdateNoteIfUsnMatchesResult updateNoteIfUsnMatches(String authenticationToken, Note note, ResourcesUpdateRequest data) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  /**
   * Takes a list of email Strings and returns a list of Strings. The signature does not say how
   * the returned list lines up with the input.
   */
  public List<String> referFriends(String authenticationToken, List<String> emails) throws EDAMUserException, EDAMSystemException, TException;

  public List<FriendReferral> listFriendReferrals(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException;

  /**
   * Needs both surveyItemId and surveyId as primitive ints, while the save and add calls after it
   * need only surveyItemId.
   */
  public void removeSurveyItem(String authenticationToken, int surveyItemId, int surveyId) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  /**
   * saveSurveyItemComment and saveSurveyItemRating both return SurveyItemRating, while
   * addSurveyItemComment returns SurveyItemComment. Comment text therefore reaches the service
   * through two calls with different result types.
   */
  public SurveyItemRating saveSurveyItemComment(String authenticationToken, int surveyItemId, String commentText) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  public SurveyItemRating saveSurveyItemRating(String authenticationToken, int surveyItemId, int rating) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  public SurveyItemComment addSurveyItemComment(String authenticationToken, int surveyItemId, String commentText) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  /**
   * This call and the entity lookups below address an entity by a SurveyEntityType plus guid pair.
   * Only this one also takes an int surveyIdHint.
   */
  public SurveyItem getSurveyItemForEntity(String authenticationToken, SurveyEntityType entityType, String guid, int surveyIdHint) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public Survey getLastOpenSurveyForEntity(String authenticationToken, SurveyEntityType entityType, String guid) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  /**
   * copyItemRatings and copyItemComments are two primitive booleans, so a caller picks one of four
   * combinations. Their order at the call site must match, since both have the same type.
   */
  public Survey cloneSurvey(String authenticationToken, int idToClone, String linkedEntityGuid, boolean copyItemRatings, boolean copyItemComments) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public Survey finalizeSurvey(String authenticationToken, int surveyId) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  /**
   * Takes a name String alongside itemType and guid, and returns a SurveyItem.
   */
  public SurveyItem finalizeEntityForRating(String authenticationToken, int surveyId, SurveyEntityType itemType, String guid, String name) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public List<Survey> listSurveysForEntity(String authenticationToken, SurveyEntityType entityType, String guid) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public Survey createSurvey(String authenticationToken, Survey survey) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  /**
   * Takes a Set of note guids, so duplicates collapse before the call. Returns a Map with boxed
   * Long values, which, unlike a primitive long, can hold null.
   */
  public Map<String, Long> getMaxServiceUpdatedFromNotes(String authenticationToken, Set<String> noteGuids) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  public TierSelectionDisplayEligibilityResult getTsdEligibility(String authenticationToken, TierSelectionDisplayEligibilityRequest request) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  /**
   * The only method here without an authentication token, so everything it needs must travel
   * inside the EventLogShareNoteRequest.
   */
  public void insertShareNoteEventLog(EventLogShareNoteRequest request) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException;

  /**
   * Returns a primitive long, so the result cannot be null; a case with no date must surface
   * either as some number or as an exception.
   */
  public long getUserCardScanningEndDate(String authenticationToken) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException;

  /**
   * addResourceToNote returns a Note while addResource returns a Resource, though both take only a
   * Resource after the token.
   */
  public Note addResourceToNote(String authenticationToken, Resource resource) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public Resource addResource(String authenticationToken, Resource resource) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public void setUserFullName(String authenticationToken, String name) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  public void removeUserProfilePhoto(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  /**
   * The photo is sent as a raw byte[] with no separate type or length argument.
   */
  public void setUserProfilePhoto(String authenticationToken, byte[] profilePhoto) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  /**
   * The account-move calls differ in shape. moveNoteBetweenAccounts and
   * moveNotebooksBetweenAccounts return result objects, moveNotebookBetweenAccounts returns a
   * Notebook, and moveNotebookToAccount returns void and takes no params object.
   */
  public MoveNoteBetweenAccountsResult moveNoteBetweenAccounts(String authenticationToken, String noteGuid, MoveNoteBetweenAccountsParams moveNoteBetweenAccountsParams) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public void moveNotebookToAccount(String authenticationToken, String notebookGuid) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public MoveNotebooksBetweenAccountsResult moveNotebooksBetweenAccounts(String authenticationToken, String targetPersonalNotebookGuid, MoveNotebooksBetweenAccountsParams moveNotebooksBetweenAccountsParams) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public Notebook moveNotebookBetweenAccounts(String authenticationToken, String targetNotebookGuid, MoveNotebookBetweenAccountsParams moveNotebookBetweenAccountsParams) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public RealTimeNotePermissionsResult getNotePermissionsForRTE(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException;

  /**
   * Links the new Note to a survey item through a primitive int surveyItemId.
   */
  public Note createSurveyNote(String authenticationToken, Note note, int surveyItemId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

  public IncentiveEligibilityResult getIncentiveEligibility(String authenticationToken) throws EDAMNotFoundException, EDAMSystemException, EDAMUserException, TException;

  /**
   * promotionsShown and getPromotionStatus both take a list of promotion id Strings and return
   * List<PromotionStatus>. promotionOptedOut takes a single promoId and returns void.
   */
  public List<PromotionStatus> promotionsShown(String authenticationToken, List<String> promotionIds) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException;

  public void promotionOptedOut(String authenticationToken, String promoId) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException;

  public List<PromotionStatus> getPromotionStatus(String authenticationToken, List<String> promoIds) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException;

  public CrossPromotionInfo getCrossPromotionInfo(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException;

  /**
   * Declares no EDAMNotFoundException, unlike most calls here.
   */
  public TeamStarterPackResult canPurchaseTeamStarterPack(String authenticationToken, TeamStarterPackRequest request) throws EDAMSystemException, EDAMUserException, TException;

  /**
   * Takes the paging values offset and maxNotes as primitive ints after its RecommendationRequest.
   */
  public List<RecommendedNoteCardMetadata> listRecommendedNotes(String authenticationToken, RecommendationRequest request, int offset, int maxNotes) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException;

  public void sendAppFeedback(String authenticationToken, AppFeedback feedback) throws EDAMUserException, EDAMSystemException, TException;

  /**
   * Matches sendAppFeedback, with two extra Strings, deviceId and appVersion, placed between the
   * token and the AppFeedback.
   */
  public void sendAppFeedbackForDevice(String authenticationToken, String deviceId, String appVersion, AppFeedback feedback) throws EDAMUserException, EDAMSystemException, TException;

  /**
   * Takes typed FeatureKey values and returns FeatureAvailability objects, whereas
   * listEnabledFeatures above returns plain Strings.
   */
  public List<FeatureAvailability> checkEnabledFeatures(String authenticationToken, List<FeatureKey> featureKeys) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException;

  /**
   * The enex content arrives as one String, so the whole input is held in memory at once. The
   * three booleans sync, assignTitles and isIon are positional primitives, so their order at the
   * call site must match.
   */
  public void importNotesFromEnex(String authenticationToken, String enex, String notebookGuid, boolean sync, boolean assignTitles, boolean isIon) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException;

  /**
   * Matches createNote below, with a trailing CooperationSpaceParameters argument. Both take the
   * note and a ResourcesCreateRequest and return a Note.
   */
  public Note createNoteInCoSpace(String authenticationToken, Note requestNote, ResourcesCreateRequest createRequest, CooperationSpaceParameters params) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

  public Note createNote(String authenticationToken, Note requestNote, ResourcesCreateRequest createRequest) throws EDAMSystemException, EDAMUserException, EDAMNotFoundException, TException;

}
