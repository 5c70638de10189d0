/*
 * Integer codes for the outcome of task operations and sync, from normal through network,
 * permission, quota, pay-wall and lock failures.
 */
package com.evernote.task.constant;

public class TaskStatusCode {

    public static final int NORMAL = 0;//一般状态
    public static final int NETWORK_ERROR = 1;//网络错误
    public static final int PERMISSION_ERROR = 2;//用户权限被降级
    public static final int QUOTA_ERROR = 3;//创建的任务数或任务列表数超过上限
    public static final int TASK_COUNT_PAY_WALL = 4;//在进行一些任务操作后任务数量超过付费墙上限
    public static final int SYNC_SERVICE_LOCKED = 5;//同步服务被锁定

}
