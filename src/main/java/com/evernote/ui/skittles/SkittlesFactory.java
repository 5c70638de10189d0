package com.evernote.ui.skittles;

import android.app.Activity;
import android.view.ViewGroup;

public class SkittlesFactory {

    /**
     * Inflates skittles using given activity and the id of the containing view
     */
    public static ISkittles inflateSkittles(Activity activity, int containerId) {
        // A container id not found in the activity's layout gives a null container here.
        ViewGroup controllerContainer = activity.findViewById(containerId);
        return inflateSkittles(activity, controllerContainer);
    }

    /**
     * Inflates skittles using given activity and containing view
     */
    public static ISkittles inflateSkittles(Activity activity, ViewGroup controllerContainer) {
        // Each call builds a new SkittlesController; nothing is cached or shared between calls.
        return new SkittlesController().inflate(activity, controllerContainer);
    }

}
