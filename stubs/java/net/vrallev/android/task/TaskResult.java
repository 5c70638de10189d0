// Stand-in for vrallev android-task's @TaskResult (net.vrallev.android.task).
package net.vrallev.android.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the method of an Activity or Fragment that receives a task's result; id matches the start call's id. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskResult {
    String id() default "";
}
