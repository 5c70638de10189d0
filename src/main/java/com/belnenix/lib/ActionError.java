/*
 * Immutable error value passed to listeners under the "error" key, made of an integer code and a
 * description. The one-argument constructor looks up a fixed message for the code, while the
 * two-argument one uses the caller's text as is. toString joins the two as description(code).
 */
package com.belnenix.lib;

import java.util.Locale;

/**
 * 返回的错误。
 * <p>
 * Error returned.
 */
public final class ActionError {

    private final int errorCode;
    private final String errorDescription;

    /**
     * Codes with no case in messageFor, such as UNKNOWN, get the generic unknown-error text.
     */
    public static final int UNKNOWN = 1001;
    public static final int WRONG_ARGS = 1002;
    public static final int BAD_JSON = 1007;
    public static final int BUSY = 1009;
    public static final int CANCELED = 1010;
    public static final int SDK_CHECK_FAIL = 1014;
    public static final int ALIVE_ACTION_FAILED = 1015;
    public static final int TIMEOUT = 1016;
    public static final int ACTION_TIMEOUT_ENGINE = 1017;
    public static final int ACTION_BIG = 1018;
    public static final int FAILED_ACTION_ERROR = 1019;

    public static final int NOT_PREPARED = 1102;


    public ActionError(int errorCode) {
        this.errorCode = errorCode;
        this.errorDescription = messageFor(errorCode, "");
    }

    /**
     * The description is used verbatim, so a WRONG_ARGS error built here lacks the
     * missing-argument prefix that messageFor would add.
     */
    public ActionError(int errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDescription = errorDesc;
    }

    /**
     * argument is appended only for WRONG_ARGS. The one-argument constructor passes an empty
     * string, so that message ends right after the colon.
     */
    private String messageFor(int errorCode, String argument) {
        String description;
        switch (errorCode) {
            case BAD_JSON:
                description = "系统出了点问题，请稍后重试.";
                break;
            case WRONG_ARGS:
                description = "参数缺失:" + argument;
                break;
            case BUSY:
                description = "引擎忙.";
                break;
            case CANCELED:
                description = "取消检测.";
                break;
            case SDK_CHECK_FAIL:
                description = "SDK校验失败";
                break;
            case ALIVE_ACTION_FAILED:
                description = "动作检测失败";
                break;
            case TIMEOUT:
                description = "动作超时，请重新尝试.";
                break;
            case ACTION_TIMEOUT_ENGINE:
                description = "人脸检测超时，请重新尝试";
                break;
            case FAILED_ACTION_ERROR:
                description = "验证失败，请重新尝试";
                break;
            case ACTION_BIG:
                description = "活体检测失败:动作幅度过大";
                break;
            case NOT_PREPARED:
                description = "未准备好，需要先调用相应的prepare方法.";
                break;
            default:
                description = "未知错误.";
        }
        return description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        // Example: new ActionError(1019) prints its looked-up description followed by (1019).
        // Formatting uses the default locale.
        return String.format(Locale.getDefault(), "%s(%d)",
                errorDescription, errorCode);
    }
}
