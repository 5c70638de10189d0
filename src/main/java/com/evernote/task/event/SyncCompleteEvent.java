/*
 * Event object that reports which kind of task sync has just finished, using one of the SyncType
 * codes.
 */
package com.evernote.task.event;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

@Keep
public class SyncCompleteEvent {

    /**
     * Defaults to FULL_SYNC (0) when the sender leaves it unset.
     */
    @SyncType
    public int syncType = 0;

    @IntDef({SyncType.FULL_SYNC, SyncType.FULL_SYNC_TASK_LISTS, SyncType.FULL_SYNC_TASKS, SyncType.PART_SYNC_TASK_LISTS, SyncType.PART_SYNC_TASKS, SyncType.SYNC_TASK_LIST_ITEM, SyncType.SYNC_TASK_ITEM})
    public @interface SyncType {
        public int FULL_SYNC = 0;//完整的同步
        public int FULL_SYNC_TASK_LISTS = 1;//整表任务列表同步
        public int FULL_SYNC_TASKS = 2;//整表任务同步
        public int PART_SYNC_TASK_LISTS = 3;//部分任务列表同步
        public int PART_SYNC_TASKS = 4;//部分任务同步
        public int SYNC_TASK_LIST_ITEM = 5;//单个任务列表同步
        public int SYNC_TASK_ITEM = 6;//单个任务同步
    }

}
