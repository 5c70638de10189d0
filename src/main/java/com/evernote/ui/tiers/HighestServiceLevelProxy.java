/*
 * Chooses a service level and builds the Intent that opens the tier screen. When no level is
 * given, the level from getHighestServiceLevelByUserRegion is used.
 * LaunchYXBJManager.INSTANCE.generateCallYXBJIntent builds the Intent itself. The four-argument
 * overload passes true for isDirectJump.
 */
package com.evernote.ui.tiers;

import android.app.Activity;
import android.content.Intent;

import com.astuetz.PagerSlidingTabStrip$$ExternalSyntheticOutline0;
import com.evernote.client.AppAccount;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.tiers.yxbj.LaunchYXBJManager;

import javax.annotation.Nullable;

public class HighestServiceLevelProxy {
    public static ServiceLevel getHighestServiceLevelByUserRegion(){
        // Returns PRO when m() yields true and PREMIUM otherwise, so no other level can come from
        // here.
        if (PagerSlidingTabStrip$$ExternalSyntheticOutline0.m()){
            return ServiceLevel.PRO;
        }
        return ServiceLevel.PREMIUM;
    }

    /**
     * 根据用户所在地区获取对应的Tier页跳转Intent
     *
     * @param account         用户账户
     * @param launcherContext Launcher Context
     * @param launchService   服务类型
     * @param launchReason    跳转原因
     */
    public static Intent getTierActivityIntentByUserRegion(
            AppAccount account,
            Activity launcherContext,
            @Nullable ServiceLevel launchService,
            String launchReason) {
        return getTierActivityIntentByUserRegion(account, launcherContext, launchService, launchReason, true);
    }

    /**
     * 根据用户所在地区获取对应的Tier页跳转Intent
     *
     * @param account         用户账户
     * @param launcherContext Launcher Context
     * @param launchService   服务类型 null=当前账号用户等级所在地区印象笔记的最高等级
     * @param launchReason    跳转原因
     * @param isDirectJump    是否直接跳转购买页
     */
    public static Intent getTierActivityIntentByUserRegion(
            AppAccount account,
            Activity launcherContext,
            @Nullable ServiceLevel launchService,
            String launchReason,
            boolean isDirectJump) {
        // A null level falls back to PRO or PREMIUM, so the builder always receives a non-null
        // level.
        if (launchService == null) {
            launchService = getHighestServiceLevelByUserRegion();
        }

        // The builder's argument order differs from this method's: isDirectJump comes first, then
        // the activity, the level and the reason.
        return LaunchYXBJManager.INSTANCE.generateCallYXBJIntent(isDirectJump, launcherContext, launchService, launchReason);
    }
}
