/*
 * Allows profile sharing only for a China profile account that is in a personal context.
 */
package com.evernote.sharing.profile;

import com.evernote.client.AppAccount;

/**
 * 企业版用户是不允许分享的，目前只有根据国内外版本也判断，国外不显示分享入口
 */
public class ProfileSharingUtil {
    public static boolean isProfileSharingSupported(AppAccount accounts) {
        return accounts.info().isChinaProfile() && accounts.isPersonalContext();
    }
}
