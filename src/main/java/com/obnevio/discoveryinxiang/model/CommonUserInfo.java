/*
 * Plain holder of a profile from a server reply; because it implements Serializable, any field
 * added to it must be serializable too.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * The user's public profile ("userProfile" in the replies).
 */
@Keep
public class CommonUserInfo implements Serializable {
    public int userId;
    public String nickname;
    public String avatarUrl;
    public String introduction;
    public String backgroundImageUrl;
    public long registerTime;
}
