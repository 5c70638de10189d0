/*
 * Keeps the device's XGPushManager push tags in line with login and account state. Single tags
 * cover registration, testing and logged-out users. Three groups cover service level, business
 * account type and payment channel, and each group has an array used for bulk removal. The group
 * setters delete the group's other tags before setting the chosen one. setTagsAfterLogin removes
 * NO_LOGIN, sets the service level, then sets either the business tag or the payment tag;
 * removeTagsAfterLogout clears all three groups.
 */
package com.obnevio.xgpush.common;

import com.evernote.Evernote;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.tencent.android.tpush.XGPushManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 设置/取消/清空 标签
 * ①注册用户：标签为“注册Andriod”
 * ②个人用户，服务版本：Basic/Plus/Premium/其他
 * ③个人用户，增值服务购买渠道：支付宝，微信，iTunes，其他
 * ④商务用户，公司账户：“商务单位一般账户”
 * ⑤商务用户，个人账户：“商务单位个人账户”
 * ⑥测试账户：打“ONLY_FOR_TEST”标签
 * ⑦未登录用户：打“NO_LOGIN”标签
 */
public class XgTagManager {

    /*
    注册用户：标签为“注册Andriod”
     */
    public static final String REGISTER_ANDRIOD = "REGISTER_ANDRIOD";
    /*
    测试账户：打“ONLY_FOR_TEST”标签
     */
    public static final String ONLY_FOR_TEST = "ONLY_FOR_TEST";
    /*
    未登录用户：打“NO_LOGIN”标签
     */
    public static final String NO_LOGIN = "NO_LOGIN";
    /*
    个人用户，服务版本：Basic/Plus/Premium/其他
     */
    public static final String SERVICE_LEVEL_BASIC = "BASIC";
    public static final String SERVICE_LEVEL_PLUS = "PLUS";
    public static final String SERVICE_LEVEL_PREMIUM = "PREMIUM";
    public static final String SERVICE_LEVEL_OTHERS = "OTHERS";
    /**
     * Lists every service-level tag, so setTagOfServiceLevel can delete all but the one it sets
     * and removeTagOfServiceLevel can delete all four.
     */
    public static final String[] serviceLevelArr = {SERVICE_LEVEL_BASIC, SERVICE_LEVEL_PLUS,
            SERVICE_LEVEL_PREMIUM, SERVICE_LEVEL_OTHERS};
    /*
    商务用户，公司账户：“商务单位一般账户”
    商务用户，个人账户：“商务单位个人账户”
     */
    public static final String BUSINESS_COMPANY = "BUSINESS_COMPANY";
    public static final String BUSINESS_PERSONAL = "BUSINESS_PERSONAL";
    //组成数组，供移除标签使用
    public static final String[] bussinessAccountArr = {BUSINESS_COMPANY,
            BUSINESS_PERSONAL};
    /*
    个人用户，增值服务购买渠道：支付宝，微信，iTunes，其他
     */
    public static final String ALIPAY_R = "ALIPAY_R";
    public static final String ALIPAY = "ALIPAY";
    public static final String ALIPAY_P = "ALIPAY_P";
    public static final String ALIPAY_D = "ALIPAY_D";
    public static final String WXPAY_R = "WXPAY_R";
    public static final String WXPAY = "WXPAY";
    public static final String ITUNES = "ITUNES";
    public static final String ITUNES_X = "ITUNES_X";
    /**
     * Not part of payMethodArr, so the payment-group deletions leave it set; its string equals
     * SERVICE_LEVEL_OTHERS, so the service-level deletions send the same tag.
     */
    public static final String PAY_OTHERS = "OTHERS";
    //组成数组，供移除标签使用
    public static final String[] payMethodArr = {ALIPAY_R, ALIPAY, ALIPAY_P, ALIPAY_D, WXPAY_R, WXPAY, ITUNES,
            ITUNES_X};
    //other tag type
    public static final String REGISTER_OTHER = "REGISTER_OTHER";

    /**
     * These four strings are passed as the second argument of cleanTags and deleteTags, one per
     * operation; they are never set as tags.
     */
    public static final String CLEAN_ALL_TAGS = "cleanAllTags";
    public static final String DELETE_SERVICE_LEVEL = "deleteServiceLevel";
    public static final String DELETE_BUSINESS_ACCOUNT = "deleteBusinessAccount";
    public static final String DELETE_PAY_METHOD = "deletePayMethod";

    /**
     * remove all tags
     */
    public static void cleanAllTags() {
        // Unlike removeTagsAfterLogout, this also covers REGISTER_ANDRIOD, ONLY_FOR_TEST and
        // NO_LOGIN.
        XGPushManager.cleanTags(Evernote.getEvernoteApplicationContext(), CLEAN_ALL_TAGS);
    }

    /**
     * remove Tag for register
     */
    public static void removeTagForLogUp() {
        XGPushManager.deleteTag(Evernote.getEvernoteApplicationContext(), REGISTER_ANDRIOD);
    }

    /**
     * remove Tag for no login
     */
    public static void removeTagForNoLogin() {
        XGPushManager.deleteTag(Evernote.getEvernoteApplicationContext(), NO_LOGIN);
    }

    /**
     * remove Tag of Business Account
     */
    public static void removeTagOfBusinessAccount() {
        // A new HashSet is built on each call because deleteTags takes a Set, and the shared array
        // stays unchanged.
        Set<String> set = new HashSet<>(Arrays.asList(bussinessAccountArr));
        XGPushManager.deleteTags(Evernote.getEvernoteApplicationContext(),
                DELETE_BUSINESS_ACCOUNT, set);
    }

    /**
     * remove Tag of Premium Commerce Service
     */
    public static void removeTagOfPremiumCommerceService() {

        Set<String> set = new HashSet<>(Arrays.asList(payMethodArr));
        XGPushManager.deleteTags(Evernote.getEvernoteApplicationContext(), DELETE_PAY_METHOD,
                set);
    }

    /**
     * remove Tag of ServiceLevel
     */
    public static void removeTagOfServiceLevel() {

        Set<String> set = new HashSet<>(Arrays.asList(serviceLevelArr));
        XGPushManager.deleteTags(Evernote.getEvernoteApplicationContext(), DELETE_SERVICE_LEVEL,
                set);
    }

    /**
     * 登出之后移除服务版本、商务账户、购买渠道标签
     */
    public static void removeTagsAfterLogout() {
        // Only the three group tags are removed; NO_LOGIN is not set here, so a caller that wants
        // it must call setTagForNoLogin.
        removeTagOfServiceLevel();
        removeTagOfBusinessAccount();
        removeTagOfPremiumCommerceService();
    }

    /**
     * 设置登录之后的 Tag
     */
    public static void setTagsAfterLogin() {

        // NO_LOGIN is removed even when no account is found; in that case no other tag is set.
        removeTagForNoLogin();
        AppAccount appAccount = Global.accountManager().getAccount();
        if (appAccount != null) {
            AppAccountInfo info = appAccount.info();
            setTagOfServiceLevel(info.getServiceLevel());

            boolean isBusiness = info.isUserBusiness();
            // A business user gets a business tag and no payment-channel tag; payment tags set
            // earlier are not deleted on this path.
            if (isBusiness) {
                setTagOfBusinessAccount(appAccount);
            } else {
                setTagOfPremiumCommerceService(appAccount);
            }
        }

    }


    /**
     * 设置registerTag 标签
     */
    public static void setTagForLogUp() {
        XGPushManager.setTag(Evernote.getEvernoteApplicationContext(), REGISTER_ANDRIOD);
    }

    /**
     * 设置onlyForTest 标签
     */
    public static void setTagOnlyForTest() {
        XGPushManager.setTag(Evernote.getEvernoteApplicationContext(), ONLY_FOR_TEST);
    }

    /**
     * 设置NoLogin 标签
     */
    public static void setTagForNoLogin() {
        XGPushManager.setTag(Evernote.getEvernoteApplicationContext(), NO_LOGIN);
    }

    /**
     * 设置 Tag: ServiceLevel
     *
     * @param serviceLevel serviceLevel
     */
    public static void setTagOfServiceLevel(ServiceLevel serviceLevel) {
        // A null level returns before any deletion, leaving existing service-level tags untouched.
        if (serviceLevel == null) {
            return;
        }

        String tempStr;
        // Any level other than BASIC, PLUS and PREMIUM maps to OTHERS. Example: PLUS deletes
        // BASIC, PREMIUM and OTHERS, then sets PLUS.
        switch (serviceLevel) {
            case BASIC:
                tempStr = SERVICE_LEVEL_BASIC;
                break;
            case PLUS:
                tempStr = SERVICE_LEVEL_PLUS;
                break;
            case PREMIUM:
                tempStr = SERVICE_LEVEL_PREMIUM;
                break;
            default:
                tempStr = SERVICE_LEVEL_OTHERS;
                break;
        }

        if (!TextUtil.isEmpty(tempStr)) {
            Set<String> set = new HashSet<>(Arrays.asList(serviceLevelArr));
            set.remove(tempStr);//在set中移除要设置的标签，剩下的字符串都是要移除的标签
            // The chosen tag was taken out of the set, so this delete cannot undo the setTag that
            // follows.
            XGPushManager.deleteTags(Evernote.getEvernoteApplicationContext(), DELETE_SERVICE_LEVEL,
                    set);

            XGPushManager.setTag(Evernote.getEvernoteApplicationContext(), tempStr);
        }
    }

    /**
     * 设置 Tag: PremiumCommerceService
     *
     * @param appAccount appAccount
     */
    public static void setTagOfPremiumCommerceService(AppAccount appAccount) {
        if (appAccount == null) {
            return;
        }
        String payMethod = appAccount.info().getPremiumCommerceService();
        // A null or empty channel returns before any deletion, so an old payment tag stays set;
        // this guard also keeps null out of the string switch.
        if (TextUtil.isEmpty(payMethod)) {
            return;
        }

        // This starting value is always replaced, since every path through the switch assigns
        // tempStr.
        String tempStr = ALIPAY;
        switch (payMethod) {
            case ITUNES:
                tempStr = ITUNES;
                break;
            case ALIPAY_R:
                tempStr = ALIPAY_R;
                break;
            case ALIPAY:
                tempStr = ALIPAY;
                break;
            case ALIPAY_P:
                tempStr = ALIPAY_P;
                break;
            case ALIPAY_D:
                tempStr = ALIPAY_D;
                break;
            case WXPAY:
                tempStr = WXPAY;
                break;
            case WXPAY_R:
                tempStr = WXPAY_R;
                break;
            // Example: ITUNES_X or any unknown channel lands here. PAY_OTHERS is not in
            // payMethodArr, so set.remove changes nothing, all eight listed tags are deleted, and
            // OTHERS is set.
            case PAY_OTHERS:
            default:
                tempStr = PAY_OTHERS;
                break;

        }
        if (!TextUtil.isEmpty(tempStr)) {
            Set<String> set = new HashSet<>(Arrays.asList(payMethodArr));
            set.remove(tempStr);//在set中移除要设置的标签，剩下的字符串都是要移除的标签
            XGPushManager.deleteTags(Evernote.getEvernoteApplicationContext(), DELETE_PAY_METHOD,
                    set);
            XGPushManager.setTag(Evernote.getEvernoteApplicationContext(), tempStr);
        }
    }

    /**
     * 设置 Tag: BusinessAccout
     *
     * @param appAccount appAccount
     */
    public static void setTagOfBusinessAccount(AppAccount appAccount) {
        if (appAccount == null) {
            return;
        }

        // Non-business accounts get no tag and keep any business tags already set.
        boolean isBusiness = appAccount.info().isUserBusiness();//不是商务账户就不需要打标签
        if (isBusiness) {
            // isBusinessContext chooses company or personal; the opposite tag is deleted first, so
            // this call leaves only one of the two set.
            if (appAccount.isBusinessContext()) {
                XGPushManager.deleteTag(Evernote.getEvernoteApplicationContext(), BUSINESS_PERSONAL);
                XGPushManager.setTag(Evernote.getEvernoteApplicationContext(), BUSINESS_COMPANY);
            } else {//商务账户处于个人空间
                XGPushManager.deleteTag(Evernote.getEvernoteApplicationContext(), BUSINESS_COMPANY);
                XGPushManager.setTag(Evernote.getEvernoteApplicationContext(), BUSINESS_PERSONAL);
            }
        }


    }

}
