/*
 * Finds an injection component of a requested class by walking up from a fragment or context. The
 * walk goes from a fragment to its parent fragments, then to the host context, from an activity to
 * its application, and from any other context to its application context. At each step it asks the
 * object itself if it is a ComponentProvider, then the interceptors registered for that kind of
 * object. It returns the first result that is an instance of the class. Interceptors live in
 * global lists that callers add to and remove from.
 */
package com.evernote.android.arch.dagger.component

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import com.evernote.android.arch.dagger.ComponentProvider

object Components {
    /**
     * Plain lists with no locking; they are searched in the order entries were added.
     */
    val applicationInterceptors: MutableList<ApplicationInterceptor<*>> = mutableListOf()
    val activityInterceptors: MutableList<ActivityInterceptor<*>> = mutableListOf()
    val fragmentInterceptors: MutableList<FragmentInterceptor<*>> = mutableListOf()

    fun addActivityInterceptor(interceptor: ActivityInterceptor<*>) {
        activityInterceptors.add(interceptor)
    }

    fun addApplicationInterceptor(interceptor: ApplicationInterceptor<*>) {
        applicationInterceptors.add(interceptor)
    }

    fun addFragmentInterceptor(interceptor: FragmentInterceptor<*>) {
        fragmentInterceptors.add(interceptor)
    }

    /**
     * The reified forms pass T's erased class, so a generic component type is matched by its raw
     * class only.
     */
    inline fun <reified T> find(context: Context): T {
        return findAny(context, T::class.java)
    }

    inline fun <reified T> find(fragment: Fragment): T {
        return findAny(fragment, T::class.java)
    }

    fun <T> find(fragment: Fragment, clazz: Class<T>): T {
        return findAny(fragment, clazz)
    }

    fun <T> find(context: Context, clazz: Class<T>): T {
        return findAny(context, clazz)
    }

    /**
     * For example, starting at a child fragment, the walk asks the fragment interceptors, then the
     * parent fragment (as provider, then fragment interceptors), then the activity (provider, then
     * activity interceptors), then the Application (provider, then application interceptors).
     */
    fun <T> findAny(any: Any, clazz: Class<T>): T {
        var context: Context?
        var startWithContext = true

        var current: Any? = any
        // This is false only for an Application start, so a starting fragment, activity or plain
        // context is never asked for its own component.
        var testApplicationInterceptors = any !is Application

        while (current != null) {
            if (!testApplicationInterceptors && current is ComponentProvider<*>) {
                if (startWithContext && current is Application) {
                    val result = getApplicationInterceptorComponent(clazz, current)
                    if (result != null) {
                        return result
                    }
                }

                val component = current.getComponent()
                if (clazz.isInstance(component)) {
                    @Suppress("UNCHECKED_CAST")
                    return component as T
                }
            }

            if (current is Fragment) {
                val fragment: Fragment = current
                val result = getFragmentInterceptorComponent(clazz, fragment)
                if (result != null) {
                    return result
                }

                // A detached fragment has a null context, which ends the walk and leads to the
                // exception below.
                fragment.parentFragment?.let {
                    current = it
                } ?: run {
                    current = fragment.context
                }
            } else if (current is Activity) {
                val activity: Activity = current as Activity

                val result = getActivityInterceptorComponent(clazz, activity)
                if (result != null) {
                    return result
                }

                current = activity.application
            } else if (current is Application) {
                val application: Application = current as Application

                val result = getApplicationInterceptorComponent(clazz, application)
                if (result != null) {
                    return result
                }

                // The application is the top of the chain.
                current = null
            } else if (current is Context) {
                context = current as Context
                // A wrapper context is not asked for its own component; the walk continues at the
                // application context.
                current = context.applicationContext
            } else {
                current = null
            }

            // From the second step on, every ComponentProvider reached is asked, and the
            // interceptors-before-provider branch for a starting Application no longer runs.
            testApplicationInterceptors = false
            startWithContext = false
        }

        // Reached when the chain ends without any matching component.
        throw IllegalStateException("Couldn't find component with type $clazz")
    }

    fun <T> getActivityInterceptorComponent(clazz: Class<T>, activity: Activity): T? {
        // The first interceptor whose result is an instance of clazz wins; null results fail
        // isInstance and are skipped.
        for (interceptor in activityInterceptors) {
            val component = interceptor.getComponent(activity)
            if (clazz.isInstance(component)) {
                @Suppress("UNCHECKED_CAST")
                return component as T
            }
        }

        return null
    }

    fun <T> getApplicationInterceptorComponent(clazz: Class<T>, application: Application): T? {
        for (interceptor in applicationInterceptors) {
            val component = interceptor.getComponent(application)
            if (clazz.isInstance(component)) {
                @Suppress("UNCHECKED_CAST")
                return component as T
            }
        }

        return null
    }

    fun <T> getFragmentInterceptorComponent(clazz: Class<T>, fragment: Fragment): T? {
        for (interceptor in fragmentInterceptors) {
            val component = interceptor.getComponent(fragment)
            if (clazz.isInstance(component)) {
                @Suppress("UNCHECKED_CAST")
                return component as T
            }
        }

        return null
    }

    fun removeActivityInterceptor(interceptor: ActivityInterceptor<*>) {
        activityInterceptors.remove(interceptor)
    }

    fun removeApplicationInterceptor(interceptor: ApplicationInterceptor<*>) {
        applicationInterceptors.remove(interceptor)
    }

    fun removeFragmentInterceptor(interceptor: FragmentInterceptor<*>) {
        fragmentInterceptors.remove(interceptor)
    }
}
