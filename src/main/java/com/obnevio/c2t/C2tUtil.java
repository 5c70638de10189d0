/*
 * Decides whether c2t prompts may appear for the current account, and drives them from a remote
 * JSON configuration. getC2tObj reads the configuration stored under KEY_EB_PROFILE_C2T, takes the
 * member named by a page key and maps it with Gson. handleC2tSingleText uses that bean to show or
 * hide a TextView, set its localized text and, on click, open the bean's URL in WebActivity. Show
 * and click analytics events take their action from getActionByPageKey. calculateFooterHeight
 * stretches a list footer to fill the space left under a RecyclerView whose content is shorter
 * than the view.
 */
package com.obnevio.c2t;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.ui.WebActivity;
import com.evernote.util.Global;
import com.evernote.util.LocaleUtil;
import com.evernote.util.TextUtil;
import com.google.gson.Gson;
import com.obnevio.c2t.bean.C2tMultipleTextBean;
import com.obnevio.c2t.bean.C2tSingleTextBean;
import com.obnevio.c2t.bean.C2tTextBaseBean;
import com.obnevio.everconnection.R;
import com.obnevio.utils.AccountUtils;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class C2tUtil {

    /**
     * 个人版
     */
    public static boolean c2tEnable() {
        // Looks only at business status, so a business user in personal context still gets false
        // here, unlike userC2tEnable.
        boolean isBusiness = Global.accountManager().getAccount().info().isUserBusiness();
        return !isBusiness;
    }

    /**
     * 英文用户关闭c2t的banner和入口
     */
    public static boolean c2tBannerEnable() {
        return c2tEnable() &&
                AccountUtils.INSTANCE.getAccountType() != AccountUtils.AccountType.EN;
    }

    /**
     * Entrance gate: business users pass while in personal context (via userC2tEnable), and the EN
     * account type is excluded.
     */
    public static boolean c2teEntranceEnable() {
        return userC2tEnable() &&
                AccountUtils.INSTANCE.getAccountType() != AccountUtils.AccountType.EN;
    }

    /**
     * 非企业用户，或企业用户处于个人空间时可用
     */
    public static boolean userC2tEnable() {
        boolean isBusiness = Global.accountManager().getAccount().info().isUserBusiness();
        // Starting at true lets non-business accounts pass without a context check; for business
        // accounts, personal context decides.
        boolean isUserBusiness = true;
        if (isBusiness) {
            isUserBusiness = Global.accountManager().getAccount().isPersonalContext();
        }
        return isUserBusiness;
    }


    public static String getActionByPageKey(String pageKey) {
        String action = "";
        // A switch on a null String throws NullPointerException. Unmapped keys, such as
        // PAGE_WORKCHAT_PROMPT_CARD, fall through to the empty action.
        switch (pageKey) {
            case C2tConstant.PAGE_SHARE_NOTE:
                action = "share_member";
                break;
            case C2tConstant.PAGE_PUBLICLINK_PRIVILEGE:
                action = "sharelink_setting";
                break;
            case C2tConstant.PAGE_SHARE_NOTEBOOK:
                action = "share_notebook";
                break;
            default:
                break;
        }
        return action;
    }

    /**
     * gson 的 type 获取函数，暂时提供两种类型
     */
    public static <T> Type classOfT(T obj) {
        // Picks the Gson target from the runtime type; null and any other object fall back to
        // C2tSingleTextBean.
        if (obj instanceof C2tSingleTextBean) {
            return C2tSingleTextBean.class;
        } else if (obj instanceof C2tMultipleTextBean) {
            return C2tMultipleTextBean.class;
        } else {
            return C2tSingleTextBean.class;
        }
    }

    public static void trackEvent(String action, String label) {
        GATracker.trackEvent("c2t", action, label);
    }

    public static <T> T getC2tObj(String pageKey) {

        T result = null;
        // The empty default lets a missing configuration return null before any parsing.
        String jsonStr = ConfigurationManager.getInstance().getConfig(C2tConstant.KEY_EB_PROFILE_C2T, "");
        if (TextUtil.isEmpty(jsonStr)) {
            return null;
        }
        // Malformed JSON or a Gson mapping error is printed, and the method returns null instead
        // of throwing.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optJSONObject gives null when the page key is absent or not an object, which leaves
            // result null.
            JSONObject pageObject = jsonObject.optJSONObject(pageKey);
            if (pageObject != null) {
                String pageJson = pageObject.toString();
                if (!TextUtil.isEmpty(pageJson)) {
                    T tempObj = null;
                    // tempObj is always null, so classOfT resolves to C2tSingleTextBean.class
                    // whatever T the caller names.
                    Type classOfT = classOfT(tempObj);
                    result = new Gson().fromJson(pageJson, classOfT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void handleC2tSingleText(String pageKey, TextView textView, Activity activity) {
        if (textView == null) {
            return;
        }

        // Null means there is no configuration for this page; the view is then left untouched,
        // neither shown nor hidden.
        C2tSingleTextBean c2tObj = getC2tObj(pageKey);
        if (c2tObj != null) {
            // Needs both the remote flag and the account check. A hidden view still gets its text
            // and click listener.
            boolean isShow = c2tObj.isEnable() && c2tEnable();
            textView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (isShow) {
                trackEvent(getActionByPageKey(pageKey), "show");
            }
            textView.setText(getC2tConfigText(c2tObj));
            textView.setOnClickListener(v -> {
                // Clicks do nothing while the bean has no URL.
                if (!TextUtils.isEmpty(c2tObj.getUrl())) {
                    if (Global.features().isInternalBuild()) {
                        c2tObj.setUrl(c2tObj.getUrl().replace("://www", "://stage"));
                    }
                    Intent webActivity = WebActivity.createWebActivityIntent(activity, Uri.parse(c2tObj.getUrl()));
                    activity.startActivity(webActivity);
                    trackEvent(getActionByPageKey(pageKey), "click");
                }
            });
        }

    }

    @NotNull
    public static String getC2tConfigText(C2tSingleTextBean c2tObj) {
        String result = null;
        if (c2tObj != null) {
            C2tTextBaseBean text = c2tObj.getText();
            if (text != null) {
                // A Chinese locale picks cn, any other locale picks en. A null bean, null text or
                // null chosen string all end as an empty string, which keeps the @NotNull
                // contract.
                result = LocaleUtil.isLocaleChinese() ? text.getCn() : text.getEn();
            }
        }
        return result == null ? "" : result;
    }


    /**
     * Reads the list's current width and height, so it must run after layout. With a zero height
     * the footer simply gets its minimum height.
     */
    public static void calculateFooterHeight(Activity context,
                                             RecyclerView recyclerView,
                                             RelativeLayout rvFooter, TextView tipTv,
                                             int toptabBarHeight,
                                             int bottomTabBarHeight) {
        int width = recyclerView.getWidth();
        int height = recyclerView.getHeight();
        // Measures the tip at the list's exact width with unbounded height, so getMeasuredHeight
        // returns the wrapped text height.
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int recyclerViewHeight = height;
        tipTv.measure(measuredWidth, measuredHeight);
        int footerViewHeight = tipTv.getMeasuredHeight() +
                context.getResources().getDimensionPixelSize(com.obnevio.everconnection.R.dimen.c2t_tv_margin_top) +
                context.getResources().getDimensionPixelSize(com.obnevio.everconnection.R.dimen.c2t_tv_margin_bottom);
        int scrollExtent = recyclerView.computeVerticalScrollExtent();

        //计算recyclerview一屏幕够不够
        boolean hasAvailableHeight = (recyclerView.computeVerticalScrollRange() > recyclerViewHeight);
        //不满一屏时，计算剩余的可用高度
        int availableHeight = !hasAvailableHeight ? recyclerViewHeight - scrollExtent - toptabBarHeight - bottomTabBarHeight : 0;
        //更新底部的高度控件
        ViewGroup.LayoutParams layoutParams = rvFooter.getLayoutParams();
        // The footer takes the larger of the leftover space and its own minimum (text height plus
        // both margins). Example: height 1000, extent 600, bars 100 and 50 leave 250, so a 120
        // minimum yields 250. When the content range exceeds the height, leftover is 0 and the
        // footer is 120.
        availableHeight = availableHeight > footerViewHeight ? availableHeight : footerViewHeight;
        layoutParams.height = availableHeight;
        rvFooter.setLayoutParams(layoutParams);
    }
}
