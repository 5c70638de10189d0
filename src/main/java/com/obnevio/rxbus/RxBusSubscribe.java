package com.obnevio.rxbus;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an object handed to {@link RxBus#register(Object)}: the method takes one parameter,
 * and RxBus calls it on the main thread with every posted event of that parameter's type.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RxBusSubscribe {

    /** Whether the last event posted with {@link RxBus#postSticky(Object)} is also delivered on registering. */
    boolean sticky() default false;
}
