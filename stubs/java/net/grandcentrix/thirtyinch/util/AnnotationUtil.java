// Stand-in for ThirtyInch's AnnotationUtil (net.grandcentrix.thirtyinch.util).
package net.grandcentrix.thirtyinch.util;

import androidx.annotation.Nullable;

public final class AnnotationUtil {

    private AnnotationUtil() {
    }

    /**
     * The first interface, among those implemented by {@code possibleExtendingClass} and its
     * superclasses, that is or extends {@code extendedInterface}; null if there is none.
     */
    @Nullable
    public static Class<?> getInterfaceOfClassExtendingGivenInterface(Class<?> possibleExtendingClass,
            Class<?> extendedInterface) {
        for (Class<?> type = possibleExtendingClass; type != null; type = type.getSuperclass()) {
            for (Class<?> implemented : type.getInterfaces()) {
                if (extendedInterface.isAssignableFrom(implemented)) {
                    return implemented;
                }
            }
        }
        return null;
    }
}
