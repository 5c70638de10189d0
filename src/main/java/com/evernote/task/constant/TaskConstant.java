/*
 * Holds the shared constants for the task feature: sync request paths, sentinel values for unset
 * or unchanged times and states, text length limits, and annotated int groups for repeat style,
 * list type, sync state and data state. The only logic is taskEnable, which decides from the
 * current account whether the feature is available.
 */
package com.evernote.task.constant;

import androidx.annotation.IntDef;

import com.evernote.util.Global;

public class TaskConstant {

    public static final String INBOX_TASK_LIST_ID = "default";
    /**
     * Relative request paths used during task sync for pushing changes, pulling changes and
     * fetching pay-wall info.
     */
    public static final String PUSH = "/third/tasks/sync/taskNewSyncPush";
    public static final String PULL = "/third/tasks/sync/taskSyncPull";
    public static final String PAY_WALL_INFO = "/third/tasks/sync/taskSyncPayWallInfo";
    /**
     * The value -2 keeps this marker distinct from the -1 used by the unset time values below.
     */
    public static final int TIME_NOT_MODIFIED = -2;
    public static final int STATE_NOT_MODIFIED = -1;
    /**
     * Due, finished and reminder times all use -1 to mean unset.
     */
    public static final int TASK_DUE_TIME_UNSET = -1;
    public static final int TASK_FINISHED_TIME_UNSET = -1;
    public static final int TASK_REMINDER_TIME_UNSET = -1;

    //任务从哪里创建
    public static final String TASK_TO_CREATE = "create";
    public static final String TASK_TO_CHOICE = "choice";

    /**特殊列表，今天*/
    public static final String TODAY_TASKS_ID = "today_task";
    /**特殊列表，未来七天*/
    public static final String NEXT_SEVEN_DAY_TASKS_ID = "next_seven_day_task";
    /**特殊列表，已分配日期(到期日)的任务*/
    public static final String EXPIRED_TASKS_ID = "expired_task_id";
    /**特殊列表，已完成任务*/
    public static final String COMPLETED_TASKS_ID = "completed_task";

    //字符串最大限制
    public static final int MAX_TASK_TITLE_LENGTH = 200;//任务标题任务
    public static final int MAX_TASK_LIST_TITLE_LENGTH = 200;//任务列表最大输入值
    public static final int MAX_DESC_LENGTH = 200;//备注最大限制

    public static final int GENERAL_LEVEL = 0;
    public static final String CATEGORY_STATE_SUFFIX = "_category";

    @IntDef({RepeatStyle.EVERY_DAY, RepeatStyle.WEEK, RepeatStyle.MONTH, RepeatStyle.YEAR, RepeatStyle.UN_SET, RepeatStyle.CUSTOM, RepeatStyle.HOLIDAYS})
    public @interface RepeatStyle {
        int EVERY_DAY = 0;
        int WEEK = 1;
        int MONTH = 2;
        int YEAR = 3;
        int UN_SET = -1;
        int CUSTOM = 5;
        int HOLIDAYS = 4;
    }

    @IntDef({RepeatEndStyle.FOREVER, RepeatEndStyle.WITH_DATE, RepeatEndStyle.WITH_TIMES})
    public @interface RepeatEndStyle {
        int FOREVER = 0;//永远
        int WITH_DATE = 1;//到某日之前
        int WITH_TIMES = 2;//到多少次之前
    }

    /**
     * Returns true only when the account manager, the account and its info all exist, the profile
     * is a China profile, and the account is not in a business context. The && chain stops at the
     * first null, so no later getter runs on a missing object.
     */
    public static boolean taskEnable() {
        return Global.accountManager() != null && Global.accountManager().getAccount() != null
                && Global.accountManager().getAccount().info() != null
                && Global.accountManager().getAccount().info().isChinaProfile()
                && !Global.accountManager().getAccount().isBusinessContext();
    }

    @IntDef({ListType.GENERAL, ListType.SPECIAL})
    public @interface ListType {
        int GENERAL = 0;//普通任务列表
        int SPECIAL = 1;//特殊任务列表
    }

    @IntDef({DataModifyState.CLEAN, DataModifyState.DIRTY})
    public @interface DataModifyState {
        int CLEAN = 0;//数据已被同步修改
        int DIRTY = 1;//数据还未被同步修改
    }

    @IntDef({DataActiveState.ACTIVE, DataActiveState.IN_ACTIVE})
    public @interface DataActiveState {
        int ACTIVE = 0;//正常状态
        int IN_ACTIVE = 1;//已被删除不可用的数据
    }

    @IntDef({SyncState.UN_SYNC, SyncState.SUCCESS, SyncState.FAILED})
    public @interface SyncState {
        int UN_SYNC = -1;//从未同步或有脏数据但还未同步发送
        int SUCCESS = 0;//同步发送后更新数据成功
        int FAILED = 1;//同步发送后更新数据失败
    }

    @IntDef({Operation.CREATE, Operation.UPDATE, Operation.DELETE})
    public @interface Operation {
        int CREATE = 0;//任务创建
        int UPDATE = 1;//任务修改
        int DELETE = 2;//任务删除
    }

    /**
     * COMPLETE is 0 and OPENING is 1, so a zero-initialised int field reads as a completed task.
     */
    @IntDef({TaskState.COMPLETE, TaskState.OPENING})
    public @interface TaskState {
        int COMPLETE = 0;//任务已完成
        int OPENING = 1;//任务进行中
    }

    @IntDef({DataType.TASK, DataType.TASK_LIST})
    public @interface DataType {
        int TASK = 0;//任务
        int TASK_LIST = 1;//任务列表
    }

}
