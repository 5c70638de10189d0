package com.evernote.android.rx;

import androidx.annotation.NonNull;

/**
 * Component which can rebind its Observables when it becomes visible again.
 */
public interface RxRebindComponent {

    /**
     * This method should rebind the Observable.
     *
     * @param tag The tag used identifying the observable to rebind.
     */
    void onRebindObservable(@NonNull String tag);

}
