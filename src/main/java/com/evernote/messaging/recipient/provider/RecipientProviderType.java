/*
 * Maps each suggestion source to one provider instance, created when the enum loads and shared by
 * every caller. ExistingThreads has no provider, so its getProvider returns null. Each provider
 * shown here returns its constant's name from getName.
 */
package com.evernote.messaging.recipient.provider;

public enum RecipientProviderType
{
    Identities(new IdentityProvider()),
    ThreadParticipants(new ThreadParticipantsProvider()),
    UserProfiles(new UserProfileProvider()),
    NoteStore(new NoteStoreProvider()),
    EmailContacts(new ContactsProvider(ContactsProvider.Type.EMAIL)),
    PhoneContacts(new ContactsProvider(ContactsProvider.Type.PHONE)),
    ExistingThreads(null),
    RelatedPeople(new RelatedPeopleProvider());

    private RecipientProvider mProvider;

    RecipientProviderType(RecipientProvider provider)
    {
        mProvider = provider;
    }

    public RecipientProvider getProvider()
    {
        return mProvider;
    }
}
