/*
 * Business status codes returned by the OCR service. The interactor also uses
 * STATUS_CODE_EXTERNAL_SYSTEM_ERROR for local failures when a request cannot be built or sent.
 */
package com.obnevio.ocr.identify;

public class OcrHttpStatusCode {
    /** 签名无效 */
    public static final int STATUS_CODE_SIGNATURE_INVALID = 11401;
    /** 用户未绑定手机号 */
    public static final int STATUS_CODE_UNBIND_PHONE_NUMBER = 11405;
    /** 用户不存在 */
    public static final int STATUS_CODE_USER_NOT_FOUND = 11404;
    /** 图片大于4M */
    public static final int STATUS_CODE_EXCEED_4MB = 11410;
    /** 达到使用次数上限 */
    public static final int STATUS_CODE_LIMIT_REACHED = 11429;
    /** 其它 */
    public static final int STATUS_CODE_EXTERNAL_SYSTEM_ERROR = 11414;
}
