package com.evernote.android.arch.common.globals

/**
 * Global App component, or any other component that needs to be created upon the application launch
 * and exist during the entire life of the application, every inch of the application should be
 * able to depend on the classes offered by this component
 */
interface GlobalComponent {

    /**
     * Visibility tracker shared between the main components
     * @see VisibilityTracker
     */
    fun visibilityTracker(): VisibilityTracker
}
