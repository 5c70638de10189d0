package com.evernote.messaging.recipient;

/**
 * Interface for receiving user profiles
 */
public interface UserProfileCallback {
  /**
   * Called when the user profile for a specific recipient is retrieved.
   *
   * @param sameBusiness If this flag is true, this user is in the same business as the user making the request
   */
  void onUserProfileRetrieved(RecipientItem recipient, boolean sameBusiness);
}
