/*
 * Scans a subscriber class by reflection for methods annotated with RxBusSubscribe. The scan walks
 * from the class up through its superclasses and stops at the first platform or language class. It
 * builds one RxBusSubscriberMethod per method, with that method's single parameter type as the
 * event type, the main-thread scheduler and the annotation's sticky flag. Results are cached per
 * class in a static concurrent map, and later calls for the same class return the cached list.
 */
package com.obnevio.rxbus;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the {@link RxBusSubscribe} methods of a subscriber class and its superclasses.
 */
public class RxBusMethodFinder {

    /**
     * Static, so it is shared by every finder instance. It is keyed by the exact class, so a
     * subclass gets its own entry even when its parent was scanned. The cached list is handed out
     * as is and must not be modified by callers.
     */
    private static final Map<Class<?>, List<RxBusSubscriberMethod>> METHOD_CACHE = new ConcurrentHashMap<>();

    public List<RxBusSubscriberMethod> findSubscriberMethods(Class<?> subscriberClass) {
        List<RxBusSubscriberMethod> cached = METHOD_CACHE.get(subscriberClass);
        if (cached != null) {
            return cached;
        }
        List<RxBusSubscriberMethod> subscriberMethods = new ArrayList<>();
        // A method overridden in a subclass is subscribed once, through the subclass.
        Set<String> signatures = new HashSet<>();
        // The subclass is visited first, which is why its version of a method wins the signature
        // check below.
        for (Class<?> clazz = subscriberClass; clazz != null && !isSystemClass(clazz.getName());
                clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                RxBusSubscribe subscribe = method.getAnnotation(RxBusSubscribe.class);
                // Only real source methods are registered; compiler-made bridge and synthetic
                // copies are skipped.
                if (subscribe == null || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                Class<?>[] parameterTypes = method.getParameterTypes();
                // This check runs only for annotated methods. One malformed method fails the whole
                // scan with IllegalArgumentException, and nothing is cached for the class.
                if (parameterTypes.length != 1 || Modifier.isStatic(method.getModifiers())) {
                    throw new IllegalArgumentException("@RxBusSubscribe method " + clazz.getName() + "." + method.getName()
                            + " must be an instance method with exactly one parameter");
                }
                // The key is the name plus the parameter type name, such as
                // onEvent(java.lang.String). The same name with a different parameter type counts
                // as a separate subscriber.
                if (!signatures.add(method.getName() + "(" + parameterTypes[0].getName() + ")")) {
                    continue;
                }
                // Lets private and package-private subscriber methods be invoked by reflection.
                method.setAccessible(true);
                RxBusSubscriberMethod subscriberMethod = new RxBusSubscriberMethod(method, parameterTypes[0],
                        AndroidSchedulers.mainThread(), subscribe.sticky());
                subscriberMethod.setSticky(subscribe.sticky());
                subscriberMethods.add(subscriberMethod);
            }
        }
        // Stored even when the list is empty, so a class without subscribers is not scanned again.
        METHOD_CACHE.put(subscriberClass, subscriberMethods);
        return subscriberMethods;
    }

    /**
     * Matching is by name prefix only. Superclasses such as android.app.Activity end the walk,
     * while app classes in any other package are always scanned.
     */
    private static boolean isSystemClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.") || name.startsWith("kotlin.");
    }
}
