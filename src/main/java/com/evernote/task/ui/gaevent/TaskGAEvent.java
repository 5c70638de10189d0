/*
 * Records analytics events for the task feature by passing three fixed strings to
 * GATracker.trackEvent. The first string is "task" in every method, the second names the screen or
 * feature area (paywall, task_list, task_detail, new_task, time_reminder, notification_inapp and
 * so on), and the third names the user action. The class holds no state, so calls need no order,
 * and each method makes exactly one trackEvent call. Only newTaskClickedGAEvent and
 * addPageViewGAEvent choose their event at run time, by comparing a list identifier with known
 * constants and falling back to custom_list.
 */
package com.evernote.task.ui.gaevent;

import com.evernote.client.tracker.GATracker;
import com.evernote.util.TextUtil;

/**
 * Instances carry no fields, so a fresh instance and a shared one send identical events.
 */
public class TaskGAEvent {

    public void taskListPageShow() {
        // This event uses the page_switch area rather than a per-list area, so it stays separate
        // from the page_view events sent by addPageViewGAEvent.
        GATracker.trackEvent("task", "page_switch", "page_switch");
    }

    public void payWallReminderShow() {
        // The paywall methods mostly come in pairs under the paywall area: a show label and a
        // matching click label for the upgrade button. The reminder, related note, more list and
        // more task labels all follow this pattern.
        GATracker.trackEvent("task", "paywall", "reminder_show");
    }
    public void payWallReminderUpgradeClick() {
        GATracker.trackEvent("task", "paywall", "reminder_click");
    }
    public void payWallTaskNoteShow() {
        GATracker.trackEvent("task", "paywall", "related_note_show");
    }
    public void payWallTaskNoteUpgradeClick() {
        GATracker.trackEvent("task", "paywall", "related_note_click");
    }
    public void payWallMoreTaskList() {
        GATracker.trackEvent("task", "paywall", "more_list");

    }
    public void payWallMoreTaskListUpgradeClick() {
        GATracker.trackEvent("task", "paywall", "more_list_click");

    }

    public void payWallMoreTask() {
        GATracker.trackEvent("task", "paywall", "more_task");

    }
    public void payWallMoreTaskUpgradeClick() {
        GATracker.trackEvent("task", "paywall", "more_task_click");

    }

    public void payWallProTaskLimit() {
        // The two pro limit labels have no matching click method in this class.
        GATracker.trackEvent("task", "paywall", "task_limit_pro");

    }
    public void payWallProTaskListLimit() {
        GATracker.trackEvent("task", "paywall", "list_limit_pro");
    }

    public void taskFragmentDeleteTaskClicked() {
        // task_deletes and due_time_sets are also sent from task_detail and new_task, so only the
        // second argument tells which screen an event came from.
        GATracker.trackEvent("task", "task_list", "task_deletes");
    }

    public void taskFragmentDueTimeVisit() {
        GATracker.trackEvent("task", "task_list", "due_time_sets");
    }


    public void taskDetailPageView() {
        GATracker.trackEvent("task", "task_detail", "page_view");
    }

    public void taskDetailDueTimeClicked() {
        GATracker.trackEvent("task", "task_detail", "due_time_sets");
    }

    public void taskDetailReminderTimeClicked() {
        GATracker.trackEvent("task", "task_detail", "alert_time_sets");
    }

    public void taskDetailRelatedNoteClicked() {
        GATracker.trackEvent("task", "task_detail", "related_note_sets");
    }

    public void taskDetailDescGetFocus() {
        GATracker.trackEvent("task", "task_detail", "comment_sets");
    }

    public void taskDetailVisitRelatedNote() {
        GATracker.trackEvent("task", "task_detail", "related_note_review");
    }

    public void taskDetailDeleteTask() {
        GATracker.trackEvent("task", "task_detail", "task_deletes");
    }

    public void newTaskClickedGAEvent(String taskUserGuid) {
        // The area depends on the identifier: "today_task" gives today_task, "default" gives
        // unfiltered_task, and any other value gives custom_list. For example, passing "default"
        // sends (task, unfiltered_task, task_creates). There is no branch for next_seven_day_task
        // or completed_task here, so those identifiers are reported as custom_list.
        if (TextUtil.equals(taskUserGuid, "today_task")) {
            GATracker.trackEvent("task", "today_task", "task_creates");
        } else if (TextUtil.equals(taskUserGuid, "default")) {
            GATracker.trackEvent("task", "unfiltered_task", "task_creates");
        } else {
            GATracker.trackEvent("task", "custom_list", "task_creates");
        }
    }

    public void addPageViewGAEvent(String listName) {
        // Several identifiers are renamed on the way out: next_seven_day_task is sent as
        // next_7day_task and completed_task as finished_task. Any unmatched name is sent as
        // custom_list, so a list called "completed_task" and a user list are told apart only by
        // this exact string match.
        if (TextUtil.equals(listName, "today_task")) {
            GATracker.trackEvent("task", "today_task", "page_view");
        } else if (TextUtil.equals(listName, "next_seven_day_task")) {
            GATracker.trackEvent("task", "next_7day_task", "page_view");
        } else if (TextUtil.equals(listName, "default")) {
            GATracker.trackEvent("task", "unfiltered_task", "page_view");
        } else if (TextUtil.equals(listName, "completed_task")) {
            GATracker.trackEvent("task", "finished_task", "page_view");
        } else {
            GATracker.trackEvent("task", "custom_list", "page_view");
        }
    }


    public void finishTaskGAEvent() {
        // The area is a single space, so finish events are not split by screen.
        GATracker.trackEvent("task", " ", "task_finishes");
    }

    public void newTaskListClickedGAEvent() {
        // The area is the literal text "task_guid", the same for every list created, not the guid
        // of the new list.
        GATracker.trackEvent("task", "task_guid", "list_creates");
    }

    //--------------------------------------------------create页面--------------------------------------------------
    public void newTaskReminderTimeSetted() {
        // Creation screen events all use the new_task area. Their labels (alert_time_sets,
        // due_time_sets, related_note_sets, view_note) match those sent from task_detail, so the
        // two screens can be compared by label.
        GATracker.trackEvent("task", "new_task", "alert_time_sets");
    }

    public void newTaskDueTimeSetted() {
        GATracker.trackEvent("task", "new_task", "due_time_sets");
    }

    public void newTaskRelatedNoteSetted() {
        GATracker.trackEvent("task", "new_task", "related_note_sets");
    }

    public void newTaskRelatedNoteView() {
        GATracker.trackEvent("task", "new_task", "view_note");
    }

    public void newTaskRelatedNoteUpdate() {
        GATracker.trackEvent("task", "new_task", "update_note");
    }

    public void newTaskRelatedNoteCancel() {
        GATracker.trackEvent("task", "new_task", "cancel_relation");
    }

    //--------------------------------------------------create页面--------------------------------------------------


    //--------------------------------------------------reminder页面--------------------------------------------------
    public void taskReminderPickerShow() {
        // The time_reminder methods differ only in their label: picker_show, picker_cancel,
        // picker_clean or picker_finish.
        GATracker.trackEvent("task", "time_reminder", "picker_show");
    }

    public void taskReminderPickerCancel() {
        GATracker.trackEvent("task", "time_reminder", "picker_cancel");
    }

    public void taskReminderPickerClean() {
        GATracker.trackEvent("task", "time_reminder", "picker_clean");
    }

    public void taskReminderPickerFinish() {
        GATracker.trackEvent("task", "time_reminder", "picker_finish");
    }
    //--------------------------------------------------reminder页面--------------------------------------------------


    //--------------------------------------------------关联笔记页面--------------------------------------------------
    public void taskSearchNotePageShow() {
        GATracker.trackEvent("task", "relate_notes", "realated_note_show");
    }

    //--------------------------------------------------关联笔记页面--------------------------------------------------


    //--------------------------------------------------task详情页面--------------------------------------------------
    public void taskDetailNoteView() {
        // The task_detail note labels are update and cancel, unlike update_note and
        // cancel_relation under new_task, so a query for note edits must match each set
        // separately.
        GATracker.trackEvent("task", "task_detail", "view_note");
    }

    public void taskDetailNoteUpdate() {
        GATracker.trackEvent("task", "task_detail", "update");
    }

    public void taskDetailNoteCancel() {
        GATracker.trackEvent("task", "task_detail", "cancel");

    }

    public void taskDetailNoteMoreAction() {
        GATracker.trackEvent("task", "task_detail", "more_action");
    }


    //--------------------------------------------------task详情页面--------------------------------------------------

    //---------------------------------------------------------通知---------------------------------------------------------
    public void taskNotificationInAppShow() {
        GATracker.trackEvent("task", "notification_inapp", "inapp_show");
    }

    public void taskNotificationInAppDelay() {
        GATracker.trackEvent("task", "notification_inapp", "inapp_delay");
    }

    public void taskNotificationInAppFinish() {
        GATracker.trackEvent("task", "notification_inapp", "inapp_finish");
    }

    public void taskNotificationInAppIgnore() {
        GATracker.trackEvent("task", "notification_inapp", "inapp_ignore");
    }

    public void taskNotificationInAppDelayQuarterMin() {
        // The timed delay labels carry the duration in the string (15m, 1h, 1d). They are separate
        // from the plain inapp_delay label sent by taskNotificationInAppDelay.
        GATracker.trackEvent("task", "notification_inapp", "inapp_delay_15m");
    }

    public void taskNotificationInAppDelayOneHour() {
        GATracker.trackEvent("task", "notification_inapp", "inapp_delay_1h");
    }

    public void taskNotificationInAppDelayOneDay() {
        GATracker.trackEvent("task", "notification_inapp", "inapp_delay_1d");
    }

    public void taskNotificationSysClick() {
        // System notification events offer only a one-hour delay label, while the in-app
        // notification events have three.
        GATracker.trackEvent("task", "notification_sys", "sys_click");
    }

    public void taskNotificationSysFinish() {
        GATracker.trackEvent("task", "notification_sys", "sys_finish");
    }

    public void taskNotificationSysDelayOneHour() {
        GATracker.trackEvent("task", "notification_sys", "sys_delay_1h");
    }
    //---------------------------------------------------------通知---------------------------------------------------------
}
