/*
 * Wraps Thrift protocols in a typed client where every method runs the same two steps. sendCall
 * writes the call name and the arguments in parameter order. receiveReply then reads the answer
 * under the same name, decodes it with the given result reader and admits only the listed
 * exception kinds. Readers are built from struct, list, set and map over BOOL, STRING, I32 and
 * I64, and void calls pass null. Each method's name string, argument order, reader and exception
 * list must therefore stay in step with the server's definition.
 */
package com.evernote.edam.utility;

import com.evernote.edam.ServiceClient;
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
import com.evernote.thrift.protocol.TProtocol;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Client of the utility service, implementing UtilityIface. Each call is one request and reply
 * over the protocol's transport; ServiceClient describes the wire layout.
 */
public class Utility {
    /**
     * Client declares no fields, so each method depends only on the protocols handed to the
     * superclass and on the call and reply it drives.
     */
    public static class Client extends ServiceClient implements UtilityIface {
        /**
         * Passes the same protocol object as both the input and the output argument, so requests
         * and replies share it.
         */
        public Client(TProtocol prot) {
            this(prot, prot);
        }

        /**
         * Takes separate protocols for the two directions. The one-argument form passes the same
         * object twice.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        /**
         * Sends the token and then the page token. The reply is decoded as a single
         * RelatedContentProfilePage, and only user or system errors are admitted.
         */
        public RelatedContentProfilePage getRelatedContentProfilePage(String authenticationToken, String pageToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("getRelatedContentProfilePage", authenticationToken, pageToken);
            return receiveReply("getRelatedContentProfilePage", struct(RelatedContentProfilePage::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * list(struct(...)) nests the element reader inside the list reader, so every element is
         * decoded as a RelatedContentSourcePreference.
         */
        public List<RelatedContentSourcePreference> getRelatedContentSourcePreferences(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("getRelatedContentSourcePreferences", authenticationToken);
            return receiveReply("getRelatedContentSourcePreferences", list(struct(RelatedContentSourcePreference::new)), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * The boolean goes third, after the source guid. Nothing is returned, but a not-found
         * error may arrive alongside user and system errors.
         */
        public void setRelatedContentSourceActivated(String authenticationToken, String sourceGuid, boolean activated) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("setRelatedContentSourceActivated", authenticationToken, sourceGuid, activated);
            receiveReply("setRelatedContentSourceActivated", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * The whole profiles list is sent as one argument. The null reader marks the call as void
         * while receiveReply still consumes the reply.
         */
        public void addRelatedContentProfiles(String authenticationToken, List<RelatedContentProfile> profiles) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("addRelatedContentProfiles", authenticationToken, profiles);
            receiveReply("addRelatedContentProfiles", null, USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * Takes one note guid in and returns nothing. The not-found kind is not in its admitted
         * set.
         */
        public void clearRelatedContentProfiles(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("clearRelatedContentProfiles", authenticationToken, noteGuid);
            receiveReply("clearRelatedContentProfiles", null, USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * Sends exactly the same arguments as clearRelatedContentProfiles; only the name string
         * differs.
         */
        public void updateRelatedContentProfiles(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("updateRelatedContentProfiles", authenticationToken, noteGuid);
            receiveReply("updateRelatedContentProfiles", null, USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * serviceId travels as a short, so callers must narrow an int before the call. The
         * not-found kind is admitted here.
         */
        public OAuthCredential getOAuthCredential(String authenticationToken, short serviceId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getOAuthCredential", authenticationToken, serviceId);
            return receiveReply("getOAuthCredential", struct(OAuthCredential::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * The BOOL reader yields a primitive boolean. Unlike getOAuthCredential, not-found is
         * absent from the list, so only user and system errors apply.
         */
        public boolean hasOAuthCredential(String authenticationToken, short serviceId) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("hasOAuthCredential", authenticationToken, serviceId);
            return receiveReply("hasOAuthCredential", BOOL, USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * Sends a full OAuthCredential struct and decodes the reply into a new OAuthCredential
         * built through OAuthCredential::new.
         */
        public OAuthCredential setOAuthCredential(String authenticationToken, OAuthCredential credential) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("setOAuthCredential", authenticationToken, credential);
            return receiveReply("setOAuthCredential", struct(OAuthCredential::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Takes the same short service id as the get and has calls. It is void, with not-found
         * admitted.
         */
        public void deleteOAuthCredential(String authenticationToken, short serviceId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("deleteOAuthCredential", authenticationToken, serviceId);
            receiveReply("deleteOAuthCredential", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Keyed by a scope string rather than a short id. The answer is decoded as an
         * OAuthCredential struct.
         */
        public OAuthCredential getScopedGoogleOAuthCredential(String authenticationToken, String scope) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getScopedGoogleOAuthCredential", authenticationToken, scope);
            return receiveReply("getScopedGoogleOAuthCredential", struct(OAuthCredential::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Returns a boolean for the given scope string. Only user and system errors are listed.
         */
        public boolean hasGoogleOAuthCredential(String authenticationToken, String scope) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("hasGoogleOAuthCredential", authenticationToken, scope);
            return receiveReply("hasGoogleOAuthCredential", BOOL, USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * sendCall and receiveReply must get identical name strings, including the lower-case auth
         * spelling used here, or the call and its reply no longer pair up.
         */
        public void invalidateGoogleOauthCredential(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("invalidateGoogleOauthCredential", authenticationToken);
            receiveReply("invalidateGoogleOauthCredential", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends the OpenIdCredential struct alongside the token. This is a void call that can
         * raise not-found.
         */
        public void associateOpenIDWithUser(String authenticationToken, OpenIdCredential credential) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("associateOpenIDWithUser", authenticationToken, credential);
            receiveReply("associateOpenIDWithUser", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Uses the same argument and exception lists as associateOpenIDWithUser; only the name
         * string differs.
         */
        public void dissociateOpenIDFromUser(String authenticationToken, OpenIdCredential credential) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("dissociateOpenIDFromUser", authenticationToken, credential);
            receiveReply("dissociateOpenIDFromUser", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Takes only the token and returns nothing. Unlike the single-credential variant, it
         * admits no not-found error.
         */
        public void dissociateAllOpenIDsFromUser(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("dissociateAllOpenIDsFromUser", authenticationToken);
            receiveReply("dissociateAllOpenIDsFromUser", null, USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * entityType is an enum argument sent between the widget id and the guid. The result is a
         * plain boolean.
         */
        public boolean unpinContentFromWidget(String authenticationToken, String widgetId, PinnedEntityType entityType, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("unpinContentFromWidget", authenticationToken, widgetId, entityType, guid);
            return receiveReply("unpinContentFromWidget", BOOL, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends the replacement list as given and decodes the reply into a list of PinnedContent
         * structs.
         */
        public List<PinnedContent> replaceAllPinnedContentOfWidget(String authenticationToken, String widgetId, List<PinnedContent> replacements) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("replaceAllPinnedContentOfWidget", authenticationToken, widgetId, replacements);
            return receiveReply("replaceAllPinnedContentOfWidget", list(struct(PinnedContent::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Uses the same argument order as unpinContentFromWidget, but the reply is a PinnedContent
         * struct instead of a boolean.
         */
        public PinnedContent pinContentToWidget(String authenticationToken, String widgetId, PinnedEntityType entityType, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("pinContentToWidget", authenticationToken, widgetId, entityType, guid);
            return receiveReply("pinContentToWidget", struct(PinnedContent::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Reads a list of PinnedContent for one widget id, with not-found admitted.
         */
        public List<PinnedContent> listPinnedContent(String authenticationToken, String widgetId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("listPinnedContent", authenticationToken, widgetId);
            return receiveReply("listPinnedContent", list(struct(PinnedContent::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * The two lists go in order, contentToReplace before replaceWith. Both have the same type,
         * so swapping them at a call site compiles and silently changes the request.
         */
        public List<PinnedContent> updateContentOfPinnedWidget(String authenticationToken, String widgetId, List<PinnedContent> contentToReplace, List<PinnedContent> replaceWith) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("updateContentOfPinnedWidget", authenticationToken, widgetId, contentToReplace, replaceWith);
            return receiveReply("updateContentOfPinnedWidget", list(struct(PinnedContent::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * MarketingEmailParameters is sent as one struct. The call is void and admits user and
         * system errors only.
         */
        public void sendMarketingEmail(String authenticationToken, MarketingEmailParameters params) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("sendMarketingEmail", authenticationToken, params);
            receiveReply("sendMarketingEmail", null, USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * Sends the SupportTicket struct. Nothing is returned and no not-found error is admitted.
         */
        public void fileSupportTicket(String authenticationToken, SupportTicket ticket) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("fileSupportTicket", authenticationToken, ticket);
            receiveReply("fileSupportTicket", null, USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * Sends only the invitation guid after the token. The call is void, with not-found
         * admitted.
         */
        public void claimMessageInvitation(String authenticationToken, String inviteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("claimMessageInvitation", authenticationToken, inviteGuid);
            receiveReply("claimMessageInvitation", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Takes no argument besides the token. The reply is one MessagingInvitation struct.
         */
        public MessagingInvitation getMessageInvitation(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getMessageInvitation", authenticationToken);
            return receiveReply("getMessageInvitation", struct(MessagingInvitation::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Decodes a UserRestrictions struct. It is one of the calls here without the not-found
         * kind.
         */
        public UserRestrictions getUserRestrictions(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("getUserRestrictions", authenticationToken);
            return receiveReply("getUserRestrictions", struct(UserRestrictions::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * uniqueName is the only argument after the token, and the call is void.
         */
        public void enrollInBetaFeature(String authenticationToken, String uniqueName) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("enrollInBetaFeature", authenticationToken, uniqueName);
            receiveReply("enrollInBetaFeature", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * The four arguments go in order token, featureKey, platform, enabled. The two middle
         * strings share a type, so their order is easy to swap unnoticed.
         */
        public void enableBetaFeature(String authenticationToken, String featureKey, String platform, boolean enabled) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("enableBetaFeature", authenticationToken, featureKey, platform, enabled);
            receiveReply("enableBetaFeature", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Takes the token as its only input and returns a list of BetaFeatureEnrollment structs.
         */
        public List<BetaFeatureEnrollment> listBetaFeatureEnrollments(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("listBetaFeatureEnrollments", authenticationToken);
            return receiveReply("listBetaFeatureEnrollments", list(struct(BetaFeatureEnrollment::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Same shape as listBetaFeatureEnrollments, but the elements are decoded as BetaFeature.
         */
        public List<BetaFeature> listBetaFeatures(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("listBetaFeatures", authenticationToken);
            return receiveReply("listBetaFeatures", list(struct(BetaFeature::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * The element reader is STRING, so the result is a List<String> rather than a list of
         * structs.
         */
        public List<String> listEnabledFeatures(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("listEnabledFeatures", authenticationToken);
            return receiveReply("listEnabledFeatures", list(STRING), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * A token-only void call. receiveReply still runs so that any of the three listed error
         * kinds can surface.
         */
        public void sendVerificationEmail(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("sendVerificationEmail", authenticationToken);
            receiveReply("sendVerificationEmail", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Same token-only, void shape as sendVerificationEmail; only the name string differs.
         */
        public void confirmEmailAddress(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("confirmEmailAddress", authenticationToken);
            receiveReply("confirmEmailAddress", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * The old and new passwords are both strings sent in that order, so a swap at a call site
         * compiles silently.
         */
        public void updatePassword(String authenticationToken, String oldPassword, String newPassword) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("updatePassword", authenticationToken, oldPassword, newPassword);
            receiveReply("updatePassword", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends a ConfigValuesRequest struct and returns the reply as a single STRING. This client
         * does not parse it.
         */
        public String getConfigValuesAsJSON(String authenticationToken, ConfigValuesRequest configValueKey) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("getConfigValuesAsJSON", authenticationToken, configValueKey);
            return receiveReply("getConfigValuesAsJSON", STRING, USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * Decodes a list of Notebook structs. No not-found error is admitted.
         */
        public List<Notebook> listNotebooksForIonOnly(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("listNotebooksForIonOnly", authenticationToken);
            return receiveReply("listNotebooksForIonOnly", list(struct(Notebook::new)), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * offset and maxNotes are ints sent between the filter and the result spec. The reply is
         * one NotesMetadataList struct, not a bare list.
         */
        public NotesMetadataList findNotesMetadataForIon(String authenticationToken, NoteFilter filter, int offset, int maxNotes, NotesMetadataResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("findNotesMetadataForIon", authenticationToken, filter, offset, maxNotes, resultSpec);
            return receiveReply("findNotesMetadataForIon", struct(NotesMetadataList::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * The guids list and the NoteResultSpec go as separate arguments. The reply is a list of
         * NoteCardMetadata structs, and not-found is not admitted.
         */
        public List<NoteCardMetadata> getNotesCardMetadata(String authenticationToken, List<String> guids, NoteResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("getNotesCardMetadata", authenticationToken, guids, resultSpec);
            return receiveReply("getNotesCardMetadata", list(struct(NoteCardMetadata::new)), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * Takes the same filter, offset, maxNotes and spec as findNotesMetadataForIon, but decodes
         * a list of NoteCardMetadata instead of a NotesMetadataList.
         */
        public List<NoteCardMetadata> findNotesCardMetadata(String authenticationToken, NoteFilter filter, int offset, int maxNotes, NotesMetadataResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("findNotesCardMetadata", authenticationToken, filter, offset, maxNotes, resultSpec);
            return receiveReply("findNotesCardMetadata", list(struct(NoteCardMetadata::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends only the token and the workspace id. The call is void, with not-found admitted.
         */
        public void sendWorkspaceViewedEvent(String authenticationToken, String workspaceId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("sendWorkspaceViewedEvent", authenticationToken, workspaceId);
            receiveReply("sendWorkspaceViewedEvent", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Differs from requestAccessToWorkspace and joinWorkspace only in the name string. All
         * three send the same two strings and return nothing.
         */
        public void leaveWorkspace(String authenticationToken, String workspaceId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("leaveWorkspace", authenticationToken, workspaceId);
            receiveReply("leaveWorkspace", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public void requestAccessToWorkspace(String authenticationToken, String workspaceId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("requestAccessToWorkspace", authenticationToken, workspaceId);
            receiveReply("requestAccessToWorkspace", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public void joinWorkspace(String authenticationToken, String workspaceId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("joinWorkspace", authenticationToken, workspaceId);
            receiveReply("joinWorkspace", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends a Workspace and decodes the reply into a new Workspace built through
         * Workspace::new.
         */
        public Workspace updateWorkspace(String authenticationToken, Workspace workspace) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("updateWorkspace", authenticationToken, workspace);
            return receiveReply("updateWorkspace", struct(Workspace::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * The I32 reader makes the result a primitive int. spaceId is the only argument after the
         * token.
         */
        public int addAllUsersFromBusinessToSpace(String authenticationToken, String spaceId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("addAllUsersFromBusinessToSpace", authenticationToken, spaceId);
            return receiveReply("addAllUsersFromBusinessToSpace", I32, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Unlike updateWorkspace, this call admits no not-found kind. The reply is a Workspace
         * struct.
         */
        public Workspace createWorkspace(String authenticationToken, Workspace workspace) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("createWorkspace", authenticationToken, workspace);
            return receiveReply("createWorkspace", struct(Workspace::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * Takes only the token and reads a list of Workspace structs.
         */
        public List<Workspace> listWorkspaces(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("listWorkspaces", authenticationToken);
            return receiveReply("listWorkspaces", list(struct(Workspace::new)), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * Reads a list of NotebookSummary structs for one workspace id.
         */
        public List<NotebookSummary> getWorkspaceNotebookSummary(String authenticationToken, String workspaceId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getWorkspaceNotebookSummary", authenticationToken, workspaceId);
            return receiveReply("getWorkspaceNotebookSummary", list(struct(NotebookSummary::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends a ManageWorkspaceSharingRequest and decodes a ManageWorkspaceSharingResponse, with
         * not-found admitted.
         */
        public ManageWorkspaceSharingResponse manageWorkspaceSharing(String authenticationToken, ManageWorkspaceSharingRequest request) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("manageWorkspaceSharing", authenticationToken, request);
            return receiveReply("manageWorkspaceSharing", struct(ManageWorkspaceSharingResponse::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * A void call keyed by workspaceGuid, with not-found admitted.
         */
        public void expungeWorkspace(String authenticationToken, String workspaceGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("expungeWorkspace", authenticationToken, workspaceGuid);
            receiveReply("expungeWorkspace", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * spaceGuid comes before the result spec. The reply is one GetWorkspaceResponse struct.
         */
        public GetWorkspaceResponse getWorkspace(String authenticationToken, String spaceGuid, GetWorkspaceResponseSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getWorkspace", authenticationToken, spaceGuid, resultSpec);
            return receiveReply("getWorkspace", struct(GetWorkspaceResponse::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * resultSpec precedes filter here. The two have different types, so a swap fails to
         * compile. The reply is a list of GetWorkspaceResponse.
         */
        public List<GetWorkspaceResponse> listWorkspacesWithResultSpec(String authenticationToken, GetWorkspaceResponseSpec resultSpec, WorkspaceFilter filter) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("listWorkspacesWithResultSpec", authenticationToken, resultSpec, filter);
            return receiveReply("listWorkspacesWithResultSpec", list(struct(GetWorkspaceResponse::new)), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * The set(STRING) reader makes the result a Set<String>, so any repeated guid in the reply
         * appears only once.
         */
        public Set<String> listSyncingNotebookGuidsInBusinessAccount(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("listSyncingNotebookGuidsInBusinessAccount", authenticationToken);
            return receiveReply("listSyncingNotebookGuidsInBusinessAccount", set(STRING), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * The privilege level enum goes last, after the result spec. The reply is a
         * GetWorkspaceResponse struct.
         */
        public GetWorkspaceResponse getWorkspaceIfUserHasPrivilege(String authenticationToken, String spaceGuid, GetWorkspaceResponseSpec resultSpec, WorkspacePrivilegeLevel returnWorkspaceIfUserHasAtLeastPrivilegeLevel) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getWorkspaceIfUserHasPrivilege", authenticationToken, spaceGuid, resultSpec, returnWorkspaceIfUserHasAtLeastPrivilegeLevel);
            return receiveReply("getWorkspaceIfUserHasPrivilege", struct(GetWorkspaceResponse::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends the Workspace and the result spec together and decodes a GetWorkspaceResponse
         * rather than a Workspace. Not-found is not admitted.
         */
        public GetWorkspaceResponse createWorkspaceWithResultSpec(String authenticationToken, Workspace workspace, GetWorkspaceResponseSpec resultSpec) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("createWorkspaceWithResultSpec", authenticationToken, workspace, resultSpec);
            return receiveReply("createWorkspaceWithResultSpec", struct(GetWorkspaceResponse::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * The note and the ResourcesUpdateRequest go as two separate arguments. The reply is an
         * UpdateNoteIfUsnMatchesResult struct.
         */
        public UpdateNoteIfUsnMatchesResult updateNoteIfUsnMatches(String authenticationToken, Note note, ResourcesUpdateRequest data) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("updateNoteIfUsnMatches", authenticationToken, note, data);
            return receiveReply("updateNoteIfUsnMatches", struct(UpdateNoteIfUsnMatchesResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends a list of email strings and reads back a list of strings, with no not-found kind.
         */
        public List<String> referFriends(String authenticationToken, List<String> emails) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("referFriends", authenticationToken, emails);
            return receiveReply("referFriends", list(STRING), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * Takes only the token and reads a list of FriendReferral structs.
         */
        public List<FriendReferral> listFriendReferrals(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("listFriendReferrals", authenticationToken);
            return receiveReply("listFriendReferrals", list(struct(FriendReferral::new)), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * surveyItemId is sent before surveyId. Both are ints, so swapping them compiles silently.
         */
        public void removeSurveyItem(String authenticationToken, int surveyItemId, int surveyId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("removeSurveyItem", authenticationToken, surveyItemId, surveyId);
            receiveReply("removeSurveyItem", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * The reply is decoded as a SurveyItemRating struct, the same type saveSurveyItemRating
         * returns, while addSurveyItemComment returns a SurveyItemComment.
         */
        public SurveyItemRating saveSurveyItemComment(String authenticationToken, int surveyItemId, String commentText) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("saveSurveyItemComment", authenticationToken, surveyItemId, commentText);
            return receiveReply("saveSurveyItemComment", struct(SurveyItemRating::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * rating is a plain int with no range check in this client, so any value is sent as given.
         */
        public SurveyItemRating saveSurveyItemRating(String authenticationToken, int surveyItemId, int rating) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("saveSurveyItemRating", authenticationToken, surveyItemId, rating);
            return receiveReply("saveSurveyItemRating", struct(SurveyItemRating::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends the same three arguments as saveSurveyItemComment. The reply goes through
         * SurveyItemComment.read, which skips every field, so the returned object carries no data.
         */
        public SurveyItemComment addSurveyItemComment(String authenticationToken, int surveyItemId, String commentText) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("addSurveyItemComment", authenticationToken, surveyItemId, commentText);
            return receiveReply("addSurveyItemComment", struct(SurveyItemComment::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * surveyIdHint is an int sent last, after the entity type and the guid. The reply is one
         * SurveyItem.
         */
        public SurveyItem getSurveyItemForEntity(String authenticationToken, SurveyEntityType entityType, String guid, int surveyIdHint) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getSurveyItemForEntity", authenticationToken, entityType, guid, surveyIdHint);
            return receiveReply("getSurveyItemForEntity", struct(SurveyItem::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Takes the same entity type and guid as getSurveyItemForEntity, without the hint, and
         * decodes a Survey.
         */
        public Survey getLastOpenSurveyForEntity(String authenticationToken, SurveyEntityType entityType, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getLastOpenSurveyForEntity", authenticationToken, entityType, guid);
            return receiveReply("getLastOpenSurveyForEntity", struct(Survey::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * The two booleans go in order, copyItemRatings then copyItemComments. A swap at a call
         * site compiles.
         */
        public Survey cloneSurvey(String authenticationToken, int idToClone, String linkedEntityGuid, boolean copyItemRatings, boolean copyItemComments) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("cloneSurvey", authenticationToken, idToClone, linkedEntityGuid, copyItemRatings, copyItemComments);
            return receiveReply("cloneSurvey", struct(Survey::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends the int survey id and decodes the returned Survey struct.
         */
        public Survey finalizeSurvey(String authenticationToken, int surveyId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("finalizeSurvey", authenticationToken, surveyId);
            return receiveReply("finalizeSurvey", struct(Survey::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * The five arguments go in order token, surveyId, itemType, guid, name. guid and name are
         * both strings.
         */
        public SurveyItem finalizeEntityForRating(String authenticationToken, int surveyId, SurveyEntityType itemType, String guid, String name) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("finalizeEntityForRating", authenticationToken, surveyId, itemType, guid, name);
            return receiveReply("finalizeEntityForRating", struct(SurveyItem::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Takes the same arguments as getLastOpenSurveyForEntity but reads a list of Survey
         * structs.
         */
        public List<Survey> listSurveysForEntity(String authenticationToken, SurveyEntityType entityType, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("listSurveysForEntity", authenticationToken, entityType, guid);
            return receiveReply("listSurveysForEntity", list(struct(Survey::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends a Survey struct and decodes a Survey from the reply.
         */
        public Survey createSurvey(String authenticationToken, Survey survey) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("createSurvey", authenticationToken, survey);
            return receiveReply("createSurvey", struct(Survey::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * The map(STRING, I64) reader yields a Map<String, Long>, so values arrive boxed and get
         * on an absent key returns null.
         */
        public Map<String, Long> getMaxServiceUpdatedFromNotes(String authenticationToken, Set<String> noteGuids) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getMaxServiceUpdatedFromNotes", authenticationToken, noteGuids);
            return receiveReply("getMaxServiceUpdatedFromNotes", map(STRING, I64), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends a TierSelectionDisplayEligibilityRequest and decodes the matching
         * TierSelectionDisplayEligibilityResult struct.
         */
        public TierSelectionDisplayEligibilityResult getTsdEligibility(String authenticationToken, TierSelectionDisplayEligibilityRequest request) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getTsdEligibility", authenticationToken, request);
            return receiveReply("getTsdEligibility", struct(TierSelectionDisplayEligibilityResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * The only call here with no authentication token. The request struct is the sole argument
         * sent.
         */
        public void insertShareNoteEventLog(EventLogShareNoteRequest request) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("insertShareNoteEventLog", request);
            receiveReply("insertShareNoteEventLog", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * The I64 reader gives a primitive long. The token is the only argument.
         */
        public long getUserCardScanningEndDate(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getUserCardScanningEndDate", authenticationToken);
            return receiveReply("getUserCardScanningEndDate", I64, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends a Resource and decodes the reply as a Note, unlike addResource, which decodes a
         * Resource.
         */
        public Note addResourceToNote(String authenticationToken, Resource resource) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("addResourceToNote", authenticationToken, resource);
            return receiveReply("addResourceToNote", struct(Note::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Takes the same argument as addResourceToNote, but the reply is decoded as a Resource.
         */
        public Resource addResource(String authenticationToken, Resource resource) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("addResource", authenticationToken, resource);
            return receiveReply("addResource", struct(Resource::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * The name string is sent as given, and the call is void.
         */
        public void setUserFullName(String authenticationToken, String name) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("setUserFullName", authenticationToken, name);
            receiveReply("setUserFullName", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * A token-only void call, with not-found admitted.
         */
        public void removeUserProfilePhoto(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("removeUserProfilePhoto", authenticationToken);
            receiveReply("removeUserProfilePhoto", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * profilePhoto is sent as a single binary argument held in a byte array. The call is void.
         */
        public void setUserProfilePhoto(String authenticationToken, byte[] profilePhoto) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("setUserProfilePhoto", authenticationToken, profilePhoto);
            receiveReply("setUserProfilePhoto", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * noteGuid precedes the params struct. The reply is a MoveNoteBetweenAccountsResult.
         */
        public MoveNoteBetweenAccountsResult moveNoteBetweenAccounts(String authenticationToken, String noteGuid, MoveNoteBetweenAccountsParams moveNoteBetweenAccountsParams) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("moveNoteBetweenAccounts", authenticationToken, noteGuid, moveNoteBetweenAccountsParams);
            return receiveReply("moveNoteBetweenAccounts", struct(MoveNoteBetweenAccountsResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends only a notebook guid after the token. The call is void.
         */
        public void moveNotebookToAccount(String authenticationToken, String notebookGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("moveNotebookToAccount", authenticationToken, notebookGuid);
            receiveReply("moveNotebookToAccount", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Takes a target notebook guid and a params struct. The reply is decoded as a
         * MoveNotebooksBetweenAccountsResult.
         */
        public MoveNotebooksBetweenAccountsResult moveNotebooksBetweenAccounts(String authenticationToken, String targetPersonalNotebookGuid, MoveNotebooksBetweenAccountsParams moveNotebooksBetweenAccountsParams) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("moveNotebooksBetweenAccounts", authenticationToken, targetPersonalNotebookGuid, moveNotebooksBetweenAccountsParams);
            return receiveReply("moveNotebooksBetweenAccounts", struct(MoveNotebooksBetweenAccountsResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Unlike moveNotebooksBetweenAccounts, the reply is decoded as a plain Notebook rather
         * than a result struct.
         */
        public Notebook moveNotebookBetweenAccounts(String authenticationToken, String targetNotebookGuid, MoveNotebookBetweenAccountsParams moveNotebookBetweenAccountsParams) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("moveNotebookBetweenAccounts", authenticationToken, targetNotebookGuid, moveNotebookBetweenAccountsParams);
            return receiveReply("moveNotebookBetweenAccounts", struct(Notebook::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends the token and a note guid and decodes a RealTimeNotePermissionsResult struct.
         */
        public RealTimeNotePermissionsResult getNotePermissionsForRTE(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getNotePermissionsForRTE", authenticationToken, noteGuid);
            return receiveReply("getNotePermissionsForRTE", struct(RealTimeNotePermissionsResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends a Note and an int survey item id, and decodes the reply as a Note.
         */
        public Note createSurveyNote(String authenticationToken, Note note, int surveyItemId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("createSurveyNote", authenticationToken, note, surveyItemId);
            return receiveReply("createSurveyNote", struct(Note::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Takes only the token and decodes an IncentiveEligibilityResult.
         */
        public IncentiveEligibilityResult getIncentiveEligibility(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getIncentiveEligibility", authenticationToken);
            return receiveReply("getIncentiveEligibility", struct(IncentiveEligibilityResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends a list of promotion id strings and reads a list of PromotionStatus structs.
         */
        public List<PromotionStatus> promotionsShown(String authenticationToken, List<String> promotionIds) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("promotionsShown", authenticationToken, promotionIds);
            return receiveReply("promotionsShown", list(struct(PromotionStatus::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends one promotion id, and the call is void.
         */
        public void promotionOptedOut(String authenticationToken, String promoId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("promotionOptedOut", authenticationToken, promoId);
            receiveReply("promotionOptedOut", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Takes the same list argument and returns the same PromotionStatus list as
         * promotionsShown; only the name string differs between the two.
         */
        public List<PromotionStatus> getPromotionStatus(String authenticationToken, List<String> promoIds) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getPromotionStatus", authenticationToken, promoIds);
            return receiveReply("getPromotionStatus", list(struct(PromotionStatus::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Takes only the token and decodes CrossPromotionInfo, admitting user and system errors
         * only.
         */
        public CrossPromotionInfo getCrossPromotionInfo(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("getCrossPromotionInfo", authenticationToken);
            return receiveReply("getCrossPromotionInfo", struct(CrossPromotionInfo::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * Sends a TeamStarterPackRequest and decodes a TeamStarterPackResult.
         */
        public TeamStarterPackResult canPurchaseTeamStarterPack(String authenticationToken, TeamStarterPackRequest request) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("canPurchaseTeamStarterPack", authenticationToken, request);
            return receiveReply("canPurchaseTeamStarterPack", struct(TeamStarterPackResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * offset and maxNotes follow the request struct and are sent as given. The reply is a list
         * of RecommendedNoteCardMetadata.
         */
        public List<RecommendedNoteCardMetadata> listRecommendedNotes(String authenticationToken, RecommendationRequest request, int offset, int maxNotes) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("listRecommendedNotes", authenticationToken, request, offset, maxNotes);
            return receiveReply("listRecommendedNotes", list(struct(RecommendedNoteCardMetadata::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends an AppFeedback struct, and the call is void.
         */
        public void sendAppFeedback(String authenticationToken, AppFeedback feedback) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("sendAppFeedback", authenticationToken, feedback);
            receiveReply("sendAppFeedback", null, USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * deviceId and appVersion are both strings placed ahead of the feedback struct. The call
         * is void.
         */
        public void sendAppFeedbackForDevice(String authenticationToken, String deviceId, String appVersion, AppFeedback feedback) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("sendAppFeedbackForDevice", authenticationToken, deviceId, appVersion, feedback);
            receiveReply("sendAppFeedbackForDevice", null, USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        /**
         * Sends a list of FeatureKey values and reads a list of FeatureAvailability structs.
         */
        public List<FeatureAvailability> checkEnabledFeatures(String authenticationToken, List<FeatureKey> featureKeys) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("checkEnabledFeatures", authenticationToken, featureKeys);
            return receiveReply("checkEnabledFeatures", list(struct(FeatureAvailability::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * enex is sent as one string, followed by the notebook guid and three booleans in the
         * order sync, assignTitles, isIon.
         */
        public void importNotesFromEnex(String authenticationToken, String enex, String notebookGuid, boolean sync, boolean assignTitles, boolean isIon) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("importNotesFromEnex", authenticationToken, enex, notebookGuid, sync, assignTitles, isIon);
            receiveReply("importNotesFromEnex", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Sends the note, a ResourcesCreateRequest and CooperationSpaceParameters, in that order,
         * and decodes the reply into a new Note.
         */
        public Note createNoteInCoSpace(String authenticationToken, Note requestNote, ResourcesCreateRequest createRequest, CooperationSpaceParameters params) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("createNoteInCoSpace", authenticationToken, requestNote, createRequest, params);
            return receiveReply("createNoteInCoSpace", struct(Note::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        /**
         * Same as createNoteInCoSpace, but without the CooperationSpaceParameters argument.
         */
        public Note createNote(String authenticationToken, Note requestNote, ResourcesCreateRequest createRequest) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("createNote", authenticationToken, requestNote, createRequest);
            return receiveReply("createNote", struct(Note::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }
    }
}
