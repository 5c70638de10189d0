/*
 * Callback that receives recognition results, tagged by a type code, together with the caller's
 * user ints.
 */
package com.evernote.eninkcontrol.reco;

public interface IRecoResultListener {

    static final int REC_RESULT_SHAPES   = 1;

    void onRecoResult(int resultType, int[] rtint, int[] user_ints);

}
