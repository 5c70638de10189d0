/*
 * Records activity lifecycle events in a subject that subscribers can watch, and offers a one-shot
 * signal for when the activity stops being visible.
 */
package com.evernote.android.rx;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.BehaviorSubject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ActivityLifecycleProvider {

    public static final Predicate<LifecycleEvent> VISIBLE_FILTER = new Predicate<LifecycleEvent>() {
        @Override
        public boolean test(LifecycleEvent event) throws Exception {
            // Passes only events whose mVisible is false, which are SAVE_STATE, STOP and DESTROY.
            return !event.mVisible;
        }
    };

    // A BehaviorSubject replays the latest posted event to new subscribers. If STOP was the last
    // event, lifecycleEventNotVisible emits at once.
    public final BehaviorSubject<LifecycleEvent> mSubject = BehaviorSubject.create();

    public Observable<LifecycleEvent> lifecycle() {
        return mSubject;
    }

    public Observable<LifecycleEvent> lifecycleEventNotVisible() {
        return mSubject.filter(VISIBLE_FILTER)
                .take(1);
    }

    public void postEvent(LifecycleEvent event) {
        mSubject.onNext(event);
    }
}
