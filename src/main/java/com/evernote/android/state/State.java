package com.evernote.android.state;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field whose value {@link StateSaver} saves into and restores from the instance-state
 * Bundle. The class's {@code $$StateSaver} does this when present; otherwise StateSaver reads the
 * field by reflection, under the field's name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface State {

    /**
     * The Bundler that writes the value, for types a Bundle cannot hold. Bundler.class means none.
     */
    @SuppressWarnings("rawtypes")
    Class<? extends Bundler> value() default Bundler.class;
}
