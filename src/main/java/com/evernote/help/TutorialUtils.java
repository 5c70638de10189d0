/*
 * Switches on a Tutorial value; its one case, ChecklistWithReminder, takes no action.
 */
package com.evernote.help;

public class TutorialUtils {
    public static void startTutorial(Tutorial tutorial) {
        switch (tutorial) {
            case ChecklistWithReminder:
                break;
        }
    }

    public enum Tutorial {
        ChecklistWithReminder,
    }
}
