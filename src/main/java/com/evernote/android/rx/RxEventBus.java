/*
 * Provides one process-wide event bus. post pushes any object into a serialized PublishRelay, and
 * observers pick events out by class or, for Intents, by IntentFilter. Subscribers see only events
 * posted after they subscribe.
 */
package com.evernote.android.rx;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

@SuppressWarnings("unchecked")
public final class RxEventBus {

    public static final class Holder {
        /**
         * Created when Holder is first initialized, on the first instance() call or the first use
         * of INTENT_CASTER.
         */
        public static final RxEventBus INSTANCE = new RxEventBus();

        public static final Function<Object, Intent> INTENT_CASTER = new Function<Object, Intent>() {
            @Override
            public Intent apply(Object object) {
                return (Intent) object;
            }
        };
    }

    public final Relay<Object> mRelay;

    private RxEventBus() {
        // Serializing lets post be called from several threads at once while subscribers still
        // receive events one at a time.
        mRelay = PublishRelay.create().toSerialized();
    }

    public static RxEventBus instance() {
        return Holder.INSTANCE;
    }

    public <T> Observable<T> observe(@NonNull Class<T> eventClass) {
        return (Observable<T>) mRelay.ofType(eventClass);
    }

    public Observable<Intent> observeBroadcast(@NonNull final IntentFilter filter) {

        return mRelay.ofType(Intent.class)
                .filter(new Predicate<Intent>() {
                    @Override
                    public boolean test(Intent intent) throws Exception {
                        // A non-negative result means the action, categories and data matched.
                        // With resolve false and no resolver, only the intent's own type is
                        // compared.
                        return filter.match(null, intent, false, "RxEventBus") >= 0;
                    }
                })
                .map(Holder.INTENT_CASTER);
    }

    public void post(@NonNull Object event) {
        mRelay.accept(event);
    }
}
