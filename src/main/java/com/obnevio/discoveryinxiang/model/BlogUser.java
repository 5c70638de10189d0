/*
 * Extends CommonUserInfo with an encrypted id and public counters, and convertFromCommonUserInfo
 * copies a plain CommonUserInfo's profile fields into a new instance. likedCounter is boxed so
 * that an absent value stays null, and getLikedCounterCounter maps that null to 0. followedCounter
 * is the only counter with a setter.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * A profile with its public counters, as the home page and follow list replies carry it.
 */
@Keep
public class BlogUser extends CommonUserInfo {
    public String encryptedUserId;
    public int publishCounter;
    public int savedCounter;
    public Integer likedCounter;
    public int followedCounter;
    public int followingCounter;

    /**
     * A BlogUser with the profile fields of info and all counters at zero.
     */
    public static BlogUser convertFromCommonUserInfo(CommonUserInfo info) {
        // A null info still yields a new object with null strings and zero int counters.
        // encryptedUserId is not copied, and likedCounter stays null, which getLikedCounterCounter
        // reads as 0.
        BlogUser blogUser = new BlogUser();
        if (info != null) {
            blogUser.userId = info.userId;
            blogUser.nickname = info.nickname;
            blogUser.avatarUrl = info.avatarUrl;
            blogUser.introduction = info.introduction;
            blogUser.backgroundImageUrl = info.backgroundImageUrl;
            blogUser.registerTime = info.registerTime;
        }
        return blogUser;
    }

    public int getUserId() {
        return userId;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public int getPublishCounter() {
        return publishCounter;
    }

    public int getSavedCounter() {
        return savedCounter;
    }

    /**
     * Null when the reply has no liked counter.
     */
    public Integer getLikedCounter() {
        return likedCounter;
    }

    /**
     * The liked counter, 0 when absent.
     */
    public int getLikedCounterCounter() {
        // Unboxing null would throw, so the null check comes first.
        return likedCounter == null ? 0 : likedCounter;
    }

    public int getFollowedCounter() {
        return followedCounter;
    }

    public void setFollowedCounter(int followedCounter) {
        this.followedCounter = followedCounter;
    }

    public int getFollowingCounter() {
        return followingCounter;
    }
}
