/*
 * Drives state saving. injectors builds, once per target class and under a lock, the list of
 * savers for that class and each non-framework superclass, subclass first. It uses a $$StateSaver
 * when one loads and a reflective FieldInjector otherwise. saveInstanceState and
 * restoreInstanceState run that list against the Bundle. StateCallbacks calls them from lifecycle
 * events, and the shared sEnabledForAll flag gates the fragment events.
 */
package com.evernote.android.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves a target's @State fields into an instance-state Bundle and restores them.
 *
 * Each class from the target's class up to the first framework class (android., androidx., java.,
 * kotlin.) is handled on its own: by its {@code <Class>$$StateSaver} when that class exists,
 * otherwise by reading its @State fields by reflection. Reflected fields are stored under
 * {@code <Class>$$StateSaver<field name>}, the key a $$StateSaver would use, and a null value is
 * not stored, so restoring leaves such a field as it is.
 */
public final class StateSaver {

    /**
     * Caches each target class's injector list. It is filled only in injectors, which is
     * synchronized because a HashMap is not thread-safe.
     */
    private static final Map<Class<?>, List<Injector.Object<Object>>> INJECTORS = new HashMap<>();

    /**
     * One instance serves as both activity and fragment callbacks, so unregistering removes the
     * same object that was registered.
     */
    private static final StateCallbacks CALLBACKS = new StateCallbacks();
    private static boolean sEnabledForAll;

    private StateSaver() {
    }

    public static <T> void saveInstanceState(@NonNull T target, @Nullable Bundle state) {
        // A null Bundle, as on a first onCreate, makes both calls do nothing.
        if (state == null) {
            return;
        }
        for (Injector.Object<Object> injector : injectors(target.getClass())) {
            injector.save(target, state);
        }
    }

    public static <T> void restoreInstanceState(@NonNull T target, @Nullable Bundle state) {
        if (state == null) {
            return;
        }
        for (Injector.Object<Object> injector : injectors(target.getClass())) {
            injector.restore(target, state);
        }
    }

    /**
     * When enabled, every activity is restored in onCreate and saved in onSaveInstanceState, and so
     * is every support fragment of a FragmentActivity (restored before its onCreate).
     */
    public static void setEnabledForAllActivitiesAndSupportFragments(@NonNull Application application, boolean enabled) {
        // Registered once per application: the flag alone can't tell, the process may hold a new application object.
        application.unregisterActivityLifecycleCallbacks(CALLBACKS);
        // Sets the flag before registering, so the callbacks registered next see the current
        // value.
        sEnabledForAll = enabled;
        if (enabled) {
            application.registerActivityLifecycleCallbacks(CALLBACKS);
        }
    }

    @SuppressWarnings("unchecked")
    private static synchronized List<Injector.Object<Object>> injectors(Class<?> targetClass) {
        // A class whose chain has no savers is cached as an empty list, so the reflective lookup
        // runs once per class.
        List<Injector.Object<Object>> result = INJECTORS.get(targetClass);
        if (result != null) {
            return result;
        }
        result = new ArrayList<>();
        // Walks up the superclasses and stops at the first framework class or at the top of the
        // chain.
        for (Class<?> clazz = targetClass; clazz != null && !isFrameworkClass(clazz.getName()); clazz = clazz.getSuperclass()) {
            String saverName = clazz.getName() + "$$StateSaver";
            try {
                // Loads with the class's own loader and initialises it. Only a missing class falls
                // through to reflection; a saver that exists but cannot be instantiated is an
                // error.
                Class<?> saverClass = Class.forName(saverName, true, clazz.getClassLoader());
                // continue skips the reflective scan, so a class with a $$StateSaver never also
                // gets a FieldInjector.
                result.add((Injector.Object<Object>) saverClass.getDeclaredConstructor().newInstance());
                continue;
            } catch (ClassNotFoundException ignored) {
                // No generated saver: the class's own @State fields are read by reflection below.
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + saverName, e);
            }
            List<Field> fields = new ArrayList<>();
            for (Field field : clazz.getDeclaredFields()) {
                // Takes only this class's declared fields; inherited ones are handled when the
                // loop reaches their class. Static fields hold no per-instance state and are left
                // out.
                if (field.isAnnotationPresent(State.class) && !Modifier.isStatic(field.getModifiers())) {
                    // setAccessible lets save and restore later read and write private fields.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            // A class with no @State fields adds nothing, so it costs no call on save or restore.
            if (!fields.isEmpty()) {
                result.add(new FieldInjector(saverName, fields));
            }
        }
        INJECTORS.put(targetClass, result);
        return result;
    }

    private static boolean isFrameworkClass(String name) {
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")
                || name.startsWith("kotlin.");
    }

    /**
     * Saves the @State fields of one class that has no $$StateSaver.
     */
    private static final class FieldInjector extends Injector.Object<Object> {

        private final String mBaseKey;
        private final List<Field> mFields;
        private final Map<String, Bundler<?>> mBundlers = new HashMap<>();
        private final InjectionHelper mHelper;

        FieldInjector(String baseKey, List<Field> fields) {
            mBaseKey = baseKey;
            mFields = fields;
            for (Field field : fields) {
                // Each named Bundler needs a no-argument constructor; a failure surfaces when
                // injectors first meets the class.
                Class<? extends Bundler> bundlerClass = field.getAnnotation(State.class).value();
                if (bundlerClass != Bundler.class) {
                    try {
                        mBundlers.put(field.getName(), bundlerClass.getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot create " + bundlerClass.getName(), e);
                    }
                }
            }
            mHelper = new InjectionHelper(baseKey, mBundlers);
        }

        @Override
        public void save(java.lang.Object target, Bundle state) {
            for (Field field : mFields) {
                java.lang.Object value = get(field, target);
                String key = mBaseKey + field.getName();
                if (value == null) {
                    continue;
                } else if (mBundlers.containsKey(field.getName())) {
                    mHelper.putWithBundler(state, field.getName(), value);
                } else if (value instanceof Boolean) {
                    state.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    state.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    state.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    state.putFloat(key, (Float) value);
                } else if (value instanceof Double) {
                    state.putDouble(key, (Double) value);
                } else if (value instanceof String) {
                    state.putString(key, (String) value);
                } else if (value instanceof CharSequence) {
                    state.putCharSequence(key, (CharSequence) value);
                } else if (value instanceof Parcelable) {
                    state.putParcelable(key, (Parcelable) value);
                } else if (value instanceof Serializable) {
                    state.putSerializable(key, (Serializable) value);
                } else {
                    throw new IllegalStateException("@State field " + field + " needs a Bundler for " + value.getClass());
                }
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void restore(java.lang.Object target, Bundle state) {
            for (Field field : mFields) {
                String key = mBaseKey + field.getName();
                if (!state.containsKey(key)) {
                    continue;
                }
                // state.get returns the boxed value whichever put method stored it, and Field.set
                // unwraps it when the field is primitive.
                java.lang.Object value = mBundlers.containsKey(field.getName())
                        ? mHelper.getWithBundler(state, field.getName()) : state.get(key);
                try {
                    field.set(target, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        private static java.lang.Object get(Field field, java.lang.Object target) {
            try {
                return field.get(target);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final class StateCallbacks extends FragmentManager.FragmentLifecycleCallbacks
            implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            // Passing true also registers for child fragment managers, so nested fragments are
            // saved and restored too.
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(this, true);
            }
            // Activities are restored unconditionally because these activity callbacks are
            // registered only while enabled.
            restoreInstanceState(activity, savedInstanceState);
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            saveInstanceState(activity, outState);
        }

        @Override
        public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
            // Fragment managers registered earlier keep these callbacks after disabling, since
            // only the activity callbacks are unregistered, so the flag decides here.
            if (sEnabledForAll) {
                restoreInstanceState(f, savedInstanceState);
            }
        }

        @Override
        public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
            if (sEnabledForAll) {
                saveInstanceState(f, outState);
            }
        }

        /**
         * The remaining activity events carry no state to save or restore.
         */
        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}
