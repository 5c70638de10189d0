package com.evernote.eninkcontrol;

/**
 * Callback interface. The fragment both implements it and forwards each call to its own owner when
 * one is set.
 */
public interface IPageViewControllerOwner {

    /**
     * Enum for request close current control
     */
    enum ReasonToClose {
        ReasonSave, ReasonDiscard, ReasonRestart, ReasonFocusLost, ReasonTest
    }

    /**
     * Called when the ink control requests to be closed; the owner delegates the request upwards.
     */
    void requestToCloseControl(IENInkControl inkControl, long requestID, String strTag,
                               ReasonToClose reasonToClose);

    void requestInsertImageFromGallery();

    void requestMakeAndInsertPhoto();

    /**
     * getInkControlViewShift: Offset can be any number
     *
     * @param offsetsXY
     */
    int getInkControlViewShift(int[] offsetsXY);

    // return true when landscape and false when portrait page mode
    boolean isLandscapePageOrientation();

    /**
     * Scroll inkcontrol view from the previous position by applying pageIndexDelta as pages shift
     *
     * @param pageIndexDelta
     * @param bAnimated
     */
    int scrollInkControlBy(int pageIndexDelta, boolean bAnimated);

    /**
     * The fragment forwards this only once its own control exists.
     */
    void onInkControlInstantiated(IENInkControl inkControl);

    void onPageStatusChanged();

    void onInkControlException(ENInkException exc);

    /**
     * Called when an animation ends.
     */
    void animationEnd();

}
