/*
 * Formats a map for debug logs, one indented entry per line, in the map's iteration order.
 */
package com.evernote.util;

import java.util.Map;

/**
 * Map helpers.
 */
public final class MapUtil {

    private MapUtil() {
    }

    /**
     * One "key -> value" entry a line, "null" for a null map.
     */
    public static String mapToStringForDebugLogging(Map<?, ?> map) {
        if (map == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            sb.append("\n    ").append(entry.getKey()).append(" -> ").append(entry.getValue());
        }
        // An empty map gives "{}"; a map holding a=1 gives three lines: "{", "    a -> 1" and "}".
        return sb.append(map.isEmpty() ? "}" : "\n}").toString();
    }
}
