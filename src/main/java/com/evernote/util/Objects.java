package com.evernote.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

public final class Objects {

  /**
   * Null-safe: two nulls are equal, and a null compared with a non-null is unequal.
   */
  public static boolean equals(Object a, Object b) {
    return (a == b) || (a != null && a.equals(b));
  }

  /**
   * Computes a hash code for the given objects via {@link Arrays#hashCode(Object[])}.
   */
  public static int hash(Object... objects) {
    // Order matters and an empty call returns 1. For example, hash("a") = 31 * 1 + 97 = 128.
    return Arrays.hashCode(objects);
  }

  /**
   * Returns the primary value if it is non-null.<br/>
   * If it is null the default value is returned, which must be non-null
   *
   * <pre>
   * {@code Objects.firstNonNull(null, null)} throws {@link NullPointerException}<br/>
   * {@code Objects.firstNonNull("method result", null)} returns "method result"<br/>
   * {@code Objects.firstNonNull(null, "default")} returns "default"
   * </pre>
   *
   * @param primary                   the primary value, which is optional
   * @param defaultValue              the default value, which mustn't be null
   * @param <T>                       the type of the object
   * @return the primary value if it is non-null, elsewhere the default value
   */
  @NonNull
  public static <T> T firstNonNull(@Nullable T primary, @NonNull T defaultValue) {
    // The default is checked only when primary is null, so firstNonNull("x", null) returns "x"
    // without throwing.
    return primary != null ? primary : requireNonNull(defaultValue);
  }

  /**
   * Delegates to {@link java.util.Objects#requireNonNull(Object)}
   *
   * <pre>
   * {@code Objects.requireNonNull(object)} or <br/>
   * {@code Objects.requireNonNull(object, "object can't be null")}
   * </pre>
   *
   * @param reference the object for the check
   * @param <T>       the generics of the object
   * @return the not null object
   */
  public static <T> T requireNonNull(T reference) {
    //noinspection ConstantConditions
    return java.util.Objects.requireNonNull(reference);
  }

  /**
   * Delegates to {@link java.util.Objects#requireNonNull(Object, String)}
   *
   * <pre>
   * {@code Objects.requireNonNull(object)} or <br/>
   * {@code Objects.requireNonNull(object, "object can't be null")}
   * </pre>
   *
   * @param reference the object for the check
   * @param message   the message which provide the detail why the object is null
   * @param <T>       the generics of the object
   * @return the not null object
   */
  public static <T> T requireNonNull(T reference, String message) {
    //noinspection ConstantConditions
    return java.util.Objects.requireNonNull(reference, message);
  }


  /**
   * Checks the target with {@link TextUtils#isEmpty(CharSequence)}
   *
   * @param target the target which should be not null and not empty
   * @param <T>    the type of the target
   * @return the target if all checks are fulfilled
   * @throws IllegalArgumentException if the target is null or empty
   */
  public static <T extends CharSequence> T requireNotEmpty(@Nullable T target) {
    // Null and zero-length sequences are rejected, but whitespace such as "  " passes.
    if (TextUtils.isEmpty(target)) {
      throw new IllegalArgumentException("The sequence shouldn't be null or empty");
    }
    return target;
  }
}
