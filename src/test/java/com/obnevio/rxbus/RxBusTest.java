/*
 * Checks RxBus delivery and RxBusMethodFinder: a subscriber gets posted events whose type matches
 * its annotated method's parameter, delivered on the main looper, until it unregisters.
 */
package com.obnevio.rxbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    /**
     * Collects the texts its annotated method receives; the subclass overrides that method and
     * repeats the annotation.
     */
    public static class Subscriber {
        final List<String> received = new ArrayList<>();

        @RxBusSubscribe
        public void onText(String text) {
            received.add(text);
        }
    }

    public static class OverridingSubscriber extends Subscriber {
        @RxBusSubscribe
        @Override
        public void onText(String text) {
            received.add("sub:" + text);
        }
    }

    @Test
    public void registeredSubscriberReceivesPostedEventsOfItsTypeUntilUnregistered() {
        RxBus bus = new RxBus();
        Subscriber subscriber = new Subscriber();
        bus.register(subscriber);

        bus.post("hello");
        // 42 is an Integer, so it matches no String subscriber method and is dropped.
        bus.post(42);
        // Delivery happens on the main looper, so the looper must be idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("hello"), subscriber.received);

        bus.unregister(subscriber);
        bus.post("later");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("hello"), subscriber.received);
    }

    @Test
    public void overriddenSubscriberMethodIsFoundOnce() {
        List<RxBusSubscriberMethod> methods = new RxBusMethodFinder().findSubscriberMethods(OverridingSubscriber.class);
        // The overriding method and the method it overrides count as one subscriber method, and
        // the subclass's version is the one kept.
        assertEquals(1, methods.size());
        assertEquals(String.class, methods.get(0).getEventType());
        assertTrue(methods.get(0).getMethod().getDeclaringClass() == OverridingSubscriber.class);
    }
}
