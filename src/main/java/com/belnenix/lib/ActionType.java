/*
 * Maps the engine's per-frame action code to the prompt shown on screen, and carries the sequence
 * id passed to the engine. Only one sequence is defined, and its id is passed through as it
 * stands.
 */
package com.belnenix.lib;

/**
 * Liveness action sequences the engine can run. The id is handed to the engine
 * ({@code Engine.setAliveType}); the tip is what the screen shows for the action the engine
 * currently asks for.
 * <p>
 * Action codes reported by the engine ({@code FaceInfo.alive_action}): 0 blink, 1 shake left,
 * 2 shake right, 3 nod, 4 open mouth; any other code means no action is asked yet.
 */
public enum ActionType {
    /** Random actions chosen by the engine from blink, shake, nod and open mouth. */
    ACTION26(26);

    private final int actionID;

    ActionType(int actionID) {
        this.actionID = actionID;
    }

    public int getActionID() {
        return actionID;
    }

    /**
     * @param aliveAction action code reported by the engine for the current frame
     * @return the prompt for that action, or the prompt to bring the face into the frame
     */
    public String getActionTip(int aliveAction) {
        // Codes 1 and 2 share one prompt, so both shake directions show the same tip. Every code
        // outside 0 to 4, negative ones included, falls to the default prompt.
        switch (aliveAction) {
            case 0:
                return "请眨眨眼";
            case 1:
            case 2:
                return "请左右摇头";
            case 3:
                return "请点点头";
            case 4:
                return "请张张嘴";
            default:
                return "请将脸部移入框内";
        }
    }
}
