/*
 * Pairs a validation outcome with its error messages joined into one string. hasError treats every
 * result type other than VALID as an error, and toString prints the type followed by the message.
 */
package com.evernote.validation;

import com.evernote.util.StringUtils;

import java.util.List;

public class ValidationResult {

    public static enum ResultType {
        VALID,
        ERROR_NOTE_NOT_CHANGED,
        ERROR_EMPTY_NOTE
    }

    public final ResultType resultType;
    public final String errorMessage;

    public ValidationResult(ResultType resultType, List<String> errorMessage) {
        this.resultType = resultType;
        // The list is joined with ", ", so ["a", "b"] becomes "a, b".
        this.errorMessage = StringUtils.join(errorMessage, ", ");
    }

    public boolean hasError() {
        return resultType != ResultType.VALID;
    }

    @Override
    public String toString() {
        return resultType + " - " + errorMessage;
    }
}
