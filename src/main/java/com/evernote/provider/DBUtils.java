/*
 * Composes SQLite selection clauses and their bound arguments, and builds business filters over
 * remote_notebooks. concatWhere and concatArgs work as a pair: the fixed clause goes first, so its
 * placeholder binds to the value prepended to the argument array.
 */
package com.evernote.provider;

import com.evernote.client.AppAccountInfo;

public class DBUtils {

    /**
     * Prepends selectionValue: "g1" with {"x","y"} gives {"g1","x","y"}; a null value returns the
     * old array, null or not, unchanged; a null array gives {"g1"}.
     */
    public static String[] concatArgs(String selectionValue, String[] oldSelectionArgs) {
        if (selectionValue != null) {
            if (oldSelectionArgs == null) {
                oldSelectionArgs = new String[] {selectionValue};
            } else {
                String[] newSelectionArgs = new String[oldSelectionArgs.length + 1];
                newSelectionArgs[0] = selectionValue;
                System.arraycopy(oldSelectionArgs, 0, newSelectionArgs, 1, oldSelectionArgs.length);
                oldSelectionArgs = newSelectionArgs;
            }
        }
        return oldSelectionArgs;
    }

    /**
     * Only rhs is parenthesized so its OR terms stay grouped: "guid=?" and "a=? OR b=?" give
     * "guid=? AND (a=? OR b=?)". If either side is null the other is returned, and two nulls give
     * null.
     */
    public String concatWhere(String lhs, String rhs) {
        String similaritySelection;
        if (lhs == null) {
            similaritySelection = rhs;
        } else if (rhs == null) {
            similaritySelection = lhs;
        } else {
            similaritySelection = lhs + " AND (" + rhs + ")";
        }
        return similaritySelection;
    }

    /**
     * When linked is true the clause keeps rows whose business_id equals the account's business
     * id; when it is false it keeps rows with no business id or a different one. Without business
     * access the clause is " (0)" or " (1)", matching no rows or all rows.
     */
    public String getBusinessWhereClause(AppAccountInfo info, boolean isLinked) {
        StringBuilder businessBuilder = new StringBuilder(" (");
        if (isLinked) {
            if (info.canAccessBusiness()) {
                businessBuilder.append("remote_notebooks.business_id = \"")
                        .append(info.getBusinessId()).append("\" )");
            } else {
                businessBuilder.append("0)");
            }
        } else {
            if (info.canAccessBusiness()) {
                businessBuilder.append("remote_notebooks.business_id IS NULL OR "
                        + "remote_notebooks.business_id <> \"")
                        .append(info.getBusinessId()).append("\")");

            } else {
                businessBuilder.append("1)");
            }
        }
        return businessBuilder.toString();
    }

    public String getSqlNullCheckString(String column) {
        return column + " IS NOT NULL AND " + column + " <> \"\"";
    }
}
