/*
 * Holds the parsed answer of the configuration request through setters. Only the message, the
 * success test and the text form are readable.
 */
package com.belnenix.lib.model;

/**
 * Answer of the configuration request: the server's code and message and, when the code is "200",
 * the settings in {@link Result}.
 */
public class AliveConfig {

    private String code;
    private String message;
    private Result result;

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /** Whether the server accepted the request ("200"). */
    public boolean isSuccess() {
        // The constant comes first in the comparison, so a code that was never set gives false
        // instead of throwing.
        return "200".equals(code);
    }

    @Override
    public String toString() {
        // The nested result's own toString is included, or "null" when no result was set.
        return "AliveConfig{code='" + code + "', message='" + message + "', result=" + result + "}";
    }

    /**
     * A non-static inner class, so a Result instance can only be created with an enclosing
     * AliveConfig. Its values are readable only through toString.
     */
    public class Result {
        private int configFrontNumber;
        private int configTimeOut;
        private boolean debug;

        public void setConfigFrontNumber(int configFrontNumber) {
            this.configFrontNumber = configFrontNumber;
        }

        public void setConfigTimeOut(int configTimeOut) {
            this.configTimeOut = configTimeOut;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        @Override
        public String toString() {
            return "Result{configFrontNumber=" + configFrontNumber + ", configTimeOut=" + configTimeOut
                    + ", debug=" + debug + "}";
        }
    }
}
