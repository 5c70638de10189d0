/*
 * Describes one message recipient: its provider, display name, contact id and type, plus an
 * optional business user id, photo URL, extra text and identity id. Instances are built from
 * provider results, from a Viewer or from a Parcel, and the Parcelable methods must keep the same
 * field order. As a bubble item it shows its photo in the bubble's avatar. Two items are equal
 * when contact id, type, name, photo, extra, provider and identity id all match, and mUserId is
 * left out of that comparison.
 */
package com.evernote.messaging.recipient;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.evernote.client.AppAccount;
import com.evernote.edam.type.ContactType;
import com.evernote.messaging.recipient.provider.RecipientProvider;
import com.evernote.messaging.recipient.provider.RecipientProviderType;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.bubblefield.BubbleField;
import com.obnevio.everconnection.R;

public class RecipientItem implements Parcelable, BubbleField.BubbleItem {

    public RecipientProvider mProvider;
    public String mName;
    public String mContactId;
    public ContactType mContactType;

    /**
     * This is an optional Evernote ID. If this recipient happens to be a
     * user from the same business, this property will be populated.
     */
    public int mUserId;

    /**
     * This is an optional photo URL. If it is populated, it is shown as the
     * recipient's avatar.
     */
    public String mPhotoUrl;

    public String mExtra;

    /**
     * Null means no identity id. It is written to a parcel as -1, and -1 read back becomes null.
     */
    public Long mIdentityId;

    public RecipientItem() {
    }

    public RecipientItem(RecipientProvider provider, String name, String contactId, ContactType contactType) {
        mProvider = provider;
        mName = name;
        mContactId = contactId;
        mContactType = contactType;
    }

    public RecipientItem(Viewer viewer) {
        // mUserId is kept only for viewers in the same business, but the contact id always comes
        // from the viewer's user id; for example, user 42 outside the business gives mContactId
        // "42" and mUserId 0.
        this.mProvider = RecipientProviderType.Identities.getProvider();
        this.mContactType = ContactType.EVERNOTE;
        this.mName = viewer.mUserInfo;
        if (viewer.mSameBusiness) {
            this.mUserId = viewer.mUserId;
        }
        this.mContactId = String.valueOf(viewer.mUserId);
        this.mPhotoUrl = viewer.mPhotoUrl;
    }

    public RecipientItem(Parcel parcel) {
        ClassLoader cl = String.class.getClassLoader();
        // Fields are read in exactly the order writeToParcel writes them, and changing one side
        // alone misreads every field that follows.
        String providerName = (String) parcel.readValue(cl);
        // A null provider is written as a null name
        this.mProvider = providerName != null ? RecipientProviderType.valueOf(providerName).getProvider() : null;
        this.mName = (String) parcel.readValue(cl);
        this.mContactId = (String) parcel.readValue(cl);
        this.mContactType = ContactType.findByValue(parcel.readInt());
        this.mUserId = parcel.readInt();
        this.mPhotoUrl = (String) parcel.readValue(cl);
        this.mExtra = (String) parcel.readValue(cl);

        // Because -1 stands for no identity id, a real id of -1 does not survive a round trip and
        // comes back as null.
        Long identityId = parcel.readLong();
        this.mIdentityId = identityId == -1 ? null : identityId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeValue(mProvider != null ? mProvider.getName() : null);
        parcel.writeValue(mName);
        parcel.writeValue(mContactId);
        // mContactType has no null check here, so it must be set before parceling. It is stored as
        // its numeric value and restored with findByValue.
        parcel.writeInt(mContactType.getValue());
        parcel.writeInt(mUserId);
        parcel.writeValue(mPhotoUrl);
        parcel.writeValue(mExtra);
        parcel.writeLong(mIdentityId != null ? mIdentityId : -1);
    }

    public static final Parcelable.Creator<RecipientItem> CREATOR = new Parcelable.Creator<RecipientItem>() {
        @Override
        public RecipientItem createFromParcel(Parcel in) {
            return new RecipientItem(in);
        }

        @Override
        public RecipientItem[] newArray(int size) {
            return new RecipientItem[size];
        }
    };

    public boolean isInSameBusiness(AppAccount account) {
        // Decides by contact id and type through the account's identity utility, not by mUserId.
        return account.identityUtil().isContactInSameBusiness(mContactId, mContactType);
    }


    @Override
    public String toString() {
        return mName;
    }

    @Override
    public void onPrepareBubble(View bubble) {
        // The avatar is set only when a photo URL exists and the bubble view contains an avatar;
        // otherwise the bubble is left unchanged.
        if (mPhotoUrl != null) {
            AvatarImageView avatar = (AvatarImageView) bubble.findViewById(R.id.avatar);
            if (avatar != null) {
                avatar.setUrl(mPhotoUrl);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RecipientItem that = (RecipientItem) o;

        // mContactId and mContactType are compared without null checks, so equals expects both to
        // be set.
        if (!mContactId.equals(that.mContactId)) {
            return false;
        }
        if (mContactType != that.mContactType) {
            return false;
        }
        if (mExtra != null ? !mExtra.equals(that.mExtra) : that.mExtra != null) {
            return false;
        }
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) {
            return false;
        }
        if (mPhotoUrl != null ? !mPhotoUrl.equals(that.mPhotoUrl) : that.mPhotoUrl != null) {
            return false;
        }
        if (mProvider != null ? !mProvider.equals(that.mProvider) : that.mProvider != null) {
            return false;
        }
        if (mIdentityId != null ? !mIdentityId.equals(that.mIdentityId) : that.mIdentityId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal items get equal hashes, and it also needs
        // mContactId and mContactType to be non-null.
        int result = mContactId.hashCode();
        result = 31 * result + mContactType.hashCode();
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mPhotoUrl != null ? mPhotoUrl.hashCode() : 0);
        result = 31 * result + (mExtra != null ? mExtra.hashCode() : 0);
        result = 31 * result + (mProvider != null ? mProvider.hashCode() : 0);
        result = 31 * result + (mIdentityId != null ? mIdentityId.hashCode() : 0);
        return result;
    }
}
