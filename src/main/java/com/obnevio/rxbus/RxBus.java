/*
 * Routes posted events to subscriber objects through one serialized PublishProcessor. register
 * asks RxBusMethodFinder for a subscriber's handler methods, and addSubscriber attaches each one
 * by filtering the shared stream to its event type and invoking the method reflectively on its
 * scheduler. Sticky events are kept per exact class, so a sticky handler gets the stored event
 * when it subscribes as well as later posts. Each subscription's Disposable is filed by subscriber
 * and event type, so unregister on the same object can dispose all of them.
 */
package com.obnevio.rxbus;

import com.evernote.android.arch.log.compat.Logger;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public class RxBus {

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed RxBus
     * when another thread created it.
     */
    public static volatile RxBus mRxBusInstance;

    /**
     * toSerialized lets post and postSticky call onNext from several threads at once.
     */
    public final FlowableProcessor<Object> mFlowableProcessor;

    public final RxBusMethodFinder mRxBusMethodFinder;

    /**
     * Keyed by the subscriber object itself, holding it strongly until unregister removes the
     * entry; the inner map goes from event type to that type's subscriptions.
     */
    public static Map<Object, Map<Class<?>, Disposable>> mDisposableMap = new HashMap<>();

    /**
     * Keyed by the runtime class of the posted event, while addSubscriber looks up the handler's
     * declared event type, so a sticky handler for a supertype does not find a stored subclass
     * event.
     */
    public final Map<Class<?>, Object> mStickyEventMap;

    public RxBus() {
        mStickyEventMap = new ConcurrentHashMap<>();
        this.mFlowableProcessor = PublishProcessor.create().toSerialized();
        this.mRxBusMethodFinder = new RxBusMethodFinder();
    }


    public static RxBus getInstance() {
        if (mRxBusInstance == null) {
            synchronized (RxBus.class) {
                if (mRxBusInstance == null) {
                    mRxBusInstance = new RxBus();
                }
            }
        }
        return mRxBusInstance;
    }

    public final void addSubscriber(final Object subscriber, final RxBusSubscriberMethod rxBusSubscriberMethod) {
        final Class<?> eventType = rxBusSubscriberMethod.getEventType();
        final Flowable<Object> flowable;
        if (rxBusSubscriberMethod.isSticky()) {
            // Read once at subscribe time; sticky events posted later reach this handler through
            // the processor instead.
            final Object event = this.mStickyEventMap.get(eventType);
            // The extra publisher emits the stored event to this one subscription only, merged
            // with the live stream.
            flowable = this.mFlowableProcessor.mergeWith(new Publisher<Object>() {
                @Override
                public void subscribe(Subscriber<? super Object> s) {
                    s.onNext(event);
                }
            });
        } else {
            flowable = this.mFlowableProcessor;
        }
        // ofType passes instances of eventType and its subclasses; onBackpressureBuffer queues
        // events while the chosen scheduler falls behind.
        Disposable disposable = flowable.ofType((Class<Object>) eventType)
                .onBackpressureBuffer()
                .observeOn(rxBusSubscriberMethod.getThreadMode())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        try {
                            // Reflection errors are caught and printed so an exception from a
                            // handler does not end its subscription.
                            Logger.d("#####, " + eventType.getName() + ", " + subscriber.getClass().getName());
                            rxBusSubscriberMethod.getMethod().invoke(subscriber, o);
                        } catch (IllegalAccessException | InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Map<Class<?>, Disposable> disposableMap = mDisposableMap.get(subscriber);
        if (disposableMap == null) {
            disposableMap = new HashMap<>();
            mDisposableMap.put(subscriber,disposableMap);
        }

        // A subscriber with two handlers for the same event type gets both disposables combined,
        // so the second does not overwrite the first.
        Disposable previous = disposableMap.get(eventType);
        disposableMap.put(eventType, previous == null ? disposable : new CompositeDisposable(previous, disposable));
    }

    public void post(Object event){
        try {
            // With no subscribers the event is dropped, not stored; use postSticky to keep it.
            if (this.mFlowableProcessor.hasSubscribers()) {
                this.mFlowableProcessor.onNext(event);
            }
        } catch (MissingBackpressureException e) {
            e.printStackTrace();
        }
    }

    public void postSticky(Object event) {
        synchronized (this.mStickyEventMap) {
            // Replaces any earlier sticky event of the same class before emitting, so handlers
            // registered afterwards still receive it.
            this.mStickyEventMap.put(event.getClass(), event);
        }
        try {
            this.mFlowableProcessor.onNext(event);
        } catch (MissingBackpressureException e) {
            e.printStackTrace();
        }
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        try {
            Class<?> subscriberClass = subscriber.getClass();
            List<RxBusSubscriberMethod> rxBusSubscriberMethods = this.mRxBusMethodFinder.findSubscriberMethods(subscriberClass);
            for (RxBusSubscriberMethod rxBusSubscriberMethod : rxBusSubscriberMethods) {
                addSubscriber(subscriber, rxBusSubscriberMethod);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAllStickyEvents() {
        synchronized (this.mStickyEventMap) {
            this.mStickyEventMap.clear();
        }
    }

    public <T> T removeStickyEvent(Class<T> cls) {
        T cast;
        synchronized (this.mStickyEventMap) {
            // remove returns null when nothing is stored, and casting null gives null.
            cast = cls.cast(this.mStickyEventMap.remove(cls));
        }
        return cast;
    }

    // TODO 改成弱引用持有？
    public void unregister(Object subscriber) {
        // A subscriber that was never registered, or already unregistered, returns here with no
        // effect.
        Map<Class<?>, Disposable> disposableMap = mDisposableMap.get(subscriber);
        if (disposableMap == null) {
            return;
        }

        for (Class<?> clazz : disposableMap.keySet()) {
            Disposable disposable = disposableMap.get(clazz);
            if (disposable != null) {
                disposable.dispose();
            }
        }

        // Removing the entry releases the bus's reference to the subscriber.
        mDisposableMap.remove(subscriber);
    }
}
