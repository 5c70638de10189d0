/*
 * Maps numeric space error codes to string resource IDs and shows the matching message as a toast.
 * errorCode2Message is a single switch that returns -1 when it finds no match. errorToast calls
 * it, shows a toast only for a real resource, and returns whether it did. Callers can therefore
 * use the boolean to fall back to their own handling for codes this table does not cover.
 */
package com.evernote.ui.cooperation;

import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

/**
 * 空间错误Toast 工具
 */
public final class SpaceErrorToastUtils {
    /**
     * 对应 errorCode 弹出 toast
     * @param errorCode 错误 code
     * @return true 说明 match 到了并且弹出了toast
     */
    public static boolean errorToast(int errorCode) {
        int tipRes = errorCode2Message(errorCode);
        // -1 is the no-match sentinel from errorCode2Message. For example, 11008 has no case, so
        // this returns false without showing anything.
        if (tipRes == -1) {
            return false;
        }
        // Reached only for a mapped code, such as 11029, which shows the duplicated-space-name
        // message.
        ToastUtils.showToast(tipRes);
        return true;
    }

    /**
     * errorCode 转为对应 提示
     * @param errorCode errorCode
     * @return 提示资源 id
     */
    public static int errorCode2Message(int errorCode) {
        // Stays -1 unless a case below matches; every matched case assigns a string resource and
        // then breaks out of the switch.
        int tipRes = -1;
        switch (errorCode) {
            // These two audit cases use co_space resources rather than the space_toast set used by
            // most other codes.
            case 11047:
                tipRes = R.string.co_space_notebook_name_audit_issue;
                break;
            case 11012:
                tipRes = R.string.co_space_name_audit_issue;
                break;
            case 11041:
                tipRes = R.string.space_toast_space_cannot_share_11041;
                break;
            case 11001:
                tipRes = R.string.space_toast_not_found_11001;
                break;
            case 11002:
                tipRes = R.string.space_toast_exception_11002;
                break;
            case 11003:
                tipRes = R.string.space_toast_invalid_param_11003;
                break;
            case 11004:
                tipRes = R.string.space_toast_permission_denied_11004;
                break;
            case 11005:
                tipRes = R.string.space_toast_no_user_11005;
                break;
            case 11006:
                tipRes = R.string.space_toast_require_auth_11006;
                break;
            case 11007:
                tipRes = R.string.space_toast_invalid_auth_11007;
                break;
            case 11009:
                tipRes = R.string.space_toast_internal_11009;
                break;
            case 11010:
                tipRes = R.string.space_toast_not_active_11010;
                break;
            case 11013:
                tipRes = R.string.space_toast_notebook_count_limit_11013;
                break;
            case 11014:
                tipRes = R.string.space_toast_do_not_in_space_11014;
                break;
            case 11015:
                tipRes = R.string.space_toast_modify_role_to_owner_11015;
                break;
            case 11016:
                tipRes = R.string.space_toast_space_member_full_11016;
                break;
            case 11018:
                tipRes = R.string.space_toast_private_space_11018;
                break;
            case 11019:
                tipRes = R.string.space_toast_target_do_not_in_space_11019;
                break;
            case 11020:
                tipRes = R.string.space_toast_do_not_request_join_11020;
                break;
            case 11021:
                tipRes = R.string.space_toast_doing_11021;
                break;
            case 11022:
                tipRes = R.string.space_toast_space_note_not_found_11022;
                break;
            case 11023:
                tipRes = R.string.space_toast_space_notebook_not_found_11023;
                break;
            case 11024:
                tipRes = R.string.space_toast_space_notebook_in_another_11024;
                break;
            case 11025:
                tipRes = R.string.space_toast_space_not_found_11025;
                break;
            case 11026:
                tipRes = R.string.space_toast_modify_role_error_11026;
                break;
            case 11027:
                tipRes = R.string.space_toast_remove_member_error_11027;
                break;
            case 11028:
                tipRes = R.string.space_toast_space_name_length_11028;
                break;
            case 11029:
                tipRes = R.string.space_toast_space_name_duplicated_11029;
                break;
            case 11030:
                tipRes = R.string.space_toast_notebook_name_repeated_11030;
                break;
            case 11031:
                tipRes = R.string.space_toast_note_not_active_11031;
                break;
            case 11032:
                tipRes = R.string.space_toast_notebook_not_active_11032;
                break;
            case 11033:
                tipRes = R.string.space_toast_owner_exit_space_11033;
                break;
            case 11039:
                tipRes = R.string.space_toast_note_active_11039;
                break;
            case 11040:
                tipRes = R.string.space_toast_notebook_active_11040;
                break;
            // Cases need not be in numeric order; 11044 is listed before 11043, and each still
            // maps to its own resource.
            case 11044:
                tipRes = R.string.co_space_shared_notebook_limit;
                break;
            case 11043:
                tipRes = R.string.co_space_monolith_notebook_shared_with_me;
                break;
            // Fall-through: 1005 and 1002 both produce the same network-error message.
            case 1005:
            case 1002:
                tipRes = R.string.co_space_net_error;
                break;
            case 11035:
                tipRes = R.string.co_space_pay_wall_space_count_title;
                break;
            // Any unlisted code, including gaps in the sequence such as 11011 or 11017, leaves
            // tipRes at -1.
            default:
                break;
        }
        return tipRes;
    }
}
