/*
 * Turns any Throwable from a Retrofit/RxJava request into a ResponseThrowable that carries a
 * numeric code and a user-facing message. handleException tests the throwable's type in a fixed
 * order. HTTP errors always get HTTP_ERROR and a message chosen by status code. A ServerException
 * passes its own code through. Parse, connection, SSL, timeout, host, EOF and null-pointer
 * failures get codes from ERROR, and anything else becomes UNKNOWN. For statuses 406, 502 and 503
 * the message is read from the response's JSON error body through ErrorBodyDTO.
 */
package com.obnevio.retrofit.error

import android.net.ParseException
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.EOFException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import okhttp3.ResponseBody
import org.json.JSONException
import retrofit2.HttpException

class ExceptionHandler {

    /**
     * handleException itself assigns only UNKNOWN, PARSE_ERROR, NETWORK_CONNECT_ERROR, SSL_ERROR,
     * TIMEOUT_ERROR, HTTP_ERROR and PARSE_EmptyERROR. It never sets the other values here
     * directly.
     */
    object ERROR {

        /**未知错误     */
        const val UNKNOWN = 1000
        /**解析错误     */
        const val PARSE_ERROR = 1001
        /**网络错误  */
        const val NETWORK_CONNECT_ERROR = 1002
        /**证书验证失败     */
        const val SSL_ERROR = 1003
        /**连接超时     */
        const val TIMEOUT_ERROR = 1004
        /**未知Host */
        const val UNKNOWN_HOST_ERROR = 1005
        /**HTTP错误     */
        const val HTTP_ERROR = 1006
        /**解析Empty错误     */
        const val PARSE_EmptyERROR = 1007
        /**插入数据库失败     */
        const val DATABASE_INSERT_ERROR = 1008
        /**没有空错误（啥错误都没有）     */
        const val NONE = 0

        const val REPEAT = 11008

        /**
         * HTTP内部错误，一般本项目中没有这个错误
         */
        const val INTERNAL = 11009

        /**
         * 没开启共享
         */
        const val NOT_SHARE = 11011
        /**
         * 不属于共享空间 or 没有共享 or 共享已被禁用
         */
        const val NOT_ACTIVE = 11010
        const val AUDIT_ISSUE_SPACE_NAME = 11012//存在不合法的屏蔽字
        const val NOTEBOOK_COUNT_LIMIT = 11013//自建工作空间的笔记数量不超过3个
        const val DO_NOT_IN_SPACE = 11014//当前用户不在共享空间
        const val MODIFY_ROLE_TO_OWNER = 11015//不能将成员角色修改为所有者
        const val SPACE_MEMBER_FULL = 11016//共享空间成员已达上限
        const val EXISTS_MEMBER = 11017//该成员已存在于空间
        const val PRIVATE_SPACE = 11018//私有空间不支持添加成员
        const val TARGET_DO_NOT_IN_SPACE = 11019//目标用户不在共享空间中
        const val DO_NOT_REQUEST_JOIN = 11020//用户未请求加入空间
        const val DOING = 11021//不能重复操作
        const val SPACE_NOTE_NOT_FOUND = 11022//共享笔记不存在
        const val SPACE_NOTEBOOK_NOT_FOUND = 11023//共享笔记本不存在
        const val SPACE_NOTEBOOK_IN_ANOTHER = 11024//笔记所在的笔记本属于其他共享空间
        const val SPACE_NOT_FOUND = 11025//共享空间不存在
        const val MODIFY_ROLE_ERROR = 11026//修改角色失败
        const val REMOVE_MEMBER_ERROR = 11027//移除成员失败
        const val SPACE_NAME_LENGTH = 11028//空间名超过长度限制
        const val SPACE_NAME_REPEATED = 11029//空间名重复
        const val NOTEBOOK_NAME_REPEATED = 11030//笔记本名重复
        const val NOTE_NOT_ACTIVE = 11031//无法共享到空间的笔记
        const val NOTEBOOK_NOT_ACTIVE = 11032//无法共享到空间的笔记本
        const val OWNER_EXIT_SPACE = 11033//空间拥有者不能退出工作空间
        const val TARGET_JOIN_SPACE_MAX = 11034//待邀请的成员的空间数量已满
        const val PAY_WALL_CREATE_SPACE_MAX = 11035//free用户不能自建共享空间
        const val PAY_WALL_SPACE_SHARE_MAX = 11036//该共享笔记本，已超过最大数量
        const val PAY_WALL_MEMBER_MAX = 11037//自建空间成员已达到最大值
        const val PAY_WALL_JOIN_SPACE_MAX = 11038//超过加入共享空间的数量上限制
        const val NOTE_ACTIVE = 11039//笔记不处于激活可用状态
        const val NOTEBOOK_ACTIVE = 11040//笔记本不处于激活可用状态
        const val SPACE_CANNOT_SHARE = 11041//共享空间不允许共享
        const val MONOLITH_NOTEBOOK_LIMIT = 11043//转为私有笔记本数量超过限制
        const val SHARED_NOTEBOOK_LIMIT = 11044//共享笔记本数量超过限制
        const val SHARED_NOTEBOOK_MOVE_SPACE = 11045//共享笔记本不能转到其他的工作空间中
        const val AUDIT_ISSUE_NOTEBOOK_NAME = 11047//存在不合法的屏蔽字

        /**
         * 未开通Evernoe商业版服务 TODO  [商业版业务服务]
         */
        const val PAY_WALL = 11000
        /**
         * 笔记本不存在或者权限不足等  TODO  [商业版业务服务]
         */
        const val NOT_FOUND = 11001
        /**
         * 系统内部异常 TODO  [商业版业务服务]
         */
        const val EXCEPTION = 11002
        /**
         * 无效的参数,多为客户端造成的  TODO  [商业版业务服务]
         */
        const val INVALID_PARAM = 11003
        /**
         * 权限不足,例如不是组织成员等等  TODO  [商业版业务服务]
         */
        const val PERMISSION_DENIED = 11004
        /**
         * 无此用户 TODO  [商业版业务服务]
         */
        const val NO_USER = 11005
        /**
         * 要求Auth TODO  [商业版业务服务]
         */
        const val REQUIRE_AUTH = 11006
        /**
         * Auth无效
         */
        const val INVALID_AUTH = 11007
    }

    /**
     * code starts at 1000, the value of ERROR.UNKNOWN, until a constructor sets it. message
     * overrides Exception's message as a mutable non-null String, so getMessage returns this field
     * rather than text derived from the cause, and handleException can replace it after
     * construction.
     */
    class ResponseThrowable : Exception {
        var code: Int = 1000
        override var message: String = ""

        /**
         * Keeps the throwable as the cause, while message stays "" until it is assigned.
         */
        constructor(throwable: Throwable?, code: Int) : super(throwable) {
            this.code = code
        }

        constructor(message: String, code: Int) {
            this.code = code
            this.message = message
        }

        //自定义构造函数
        constructor(code: Int) {
            this.code = code
            this.message = ""

        }
    }

    /**
     * 请求成功，但是与服务器定义的错误码不是0
     */
    inner class ServerException(var code: Int, override var message: String) : RuntimeException()

    /**
     * HTTP status codes compared against HttpException.code(). Inside handleException, an
     * unqualified NOT_FOUND means the 404 here, not ERROR.NOT_FOUND (11001).
     */
    companion object {
        /**
         * 客户端时发生错误
         */
        const val BAD_REQUEST = 400
        /**
         * 客户端未授权 或者 没有验证
         */
        const val UNAUTHORIZED = 401
        /**
         * 客户端已经被服务器理解了请求，但是却拒绝执行
         */
        const val FORBIDDEN = 403
        /**
         * 所请求的没有找到
         */
        const val NOT_FOUND = 404
        /**
         * 访问Mark为不可用
         */
        const val FAIL_QUEST = 406
        /**
         * 请求超时
         */
        const val REQUEST_TIMEOUT = 408
        /**
         * 服务器开始执行请求时，发现自己并未做好准备，这种只能临时的，考虑到它的将来会好起来
         */
        const val INTERNAL_SERVER_ERROR = 500
        /**
         * 服务器作为wang'guan
         */
        const val BAD_GATEWAY = 502
        /**
         * 服务器出现错误
         */
        const val SERVICE_UNAVAILABLE = 503
        /**
         * 服务器异常
         */
        const val GATEWAY_TIMEOUT = 504
        /**
         * Shared across every call. It holds the error body of the most recent 406, 502 or 503
         * HttpException handled, already consumed by string(), and is not cleared afterward.
         */
        @JvmField
        var body: ResponseBody? = null


        /**
         * A null e matches no type check and lands in the UNKNOWN branch. Every failure inside the
         * body-parsing step is caught, so each branch ends by returning a ResponseThrowable.
         */
        fun handleException(e: Throwable?): ResponseThrowable {
            val ex: ResponseThrowable
            if (e is HttpException) {
                // Every HTTP failure carries code 1006, and only the message depends on the
                // status; for example, a 408 gives code 1006 with 请求超时.
                ex = ResponseThrowable(e, ERROR.HTTP_ERROR)
                // Statuses without a case, such as 405 or 409, fall to else and get 网络错误.
                when (e.code()) {
                    // The message stays "" from the constructor for 400 and 401.
                    BAD_REQUEST, UNAUTHORIZED -> {
                        // 不设置提示信息
                    }
                    FORBIDDEN -> ex.message = "服务器已经理解请求，但是拒绝执行它"
                    NOT_FOUND ->
                        ex.message = "服务器异常，请稍后再试"
                    REQUEST_TIMEOUT -> ex.message = "请求超时"
                    FAIL_QUEST, BAD_GATEWAY, SERVICE_UNAVAILABLE -> {
                        // 从错误响应体中读取服务端返回的提示信息
                        body = e.response()?.errorBody()
                        // If the response or its error body is null, body!! throws a
                        // NullPointerException inside this try, and the catch sets 网络错误.
                        try {
                            // string() reads the body fully and closes it, so the body can be read
                            // only once.
                            val errorJson = body!!.string()
                            val gsonObj = Gson()
                            // For {"errMsg":"x","errCode":"7"} the message becomes x, and errCode
                            // is ignored, so code stays 1006. JSON without errMsg gives "". Gson
                            // returns null for empty input, which makes dto.errMsg throw, and the
                            // catch handles it.
                            val dto = gsonObj.fromJson(errorJson, ErrorBodyDTO::class.java)
                            if (dto.errMsg != null) {
                                ex.message = dto.errMsg!!
                            } else {
                                ex.message = ""
                            }

                        } catch (e1: Exception) {
                            // Any read or parse failure of the error body ends up with the generic
                            // network message.
                            e1.printStackTrace()
                            ex.message = "网络错误"
                        }

                    }
                    INTERNAL_SERVER_ERROR -> ex.message = "服务器遇到了一个未曾预料的状况，无法完成对请求的处理"
                    GATEWAY_TIMEOUT -> ex.message = "服务器遇到了一个未曾预料的状况，无法完成对请求的处理"
                    else -> ex.message = "网络错误"
                }
                return ex
            } else if (e is ServerException) {
                // The server-side code passes through unchanged; for example, code 11025 stays
                // 11025, with the server's message.
                ex = ResponseThrowable(e, e.code)
                ex.message = e.message
                return ex
            } else if (e is JsonParseException
                    || e is JSONException
                    || e is ParseException) {
                // Gson, org.json and android.net parse failures all share PARSE_ERROR (1001).
                ex = ResponseThrowable(e, ERROR.PARSE_ERROR)
                ex.message = "解析错误 - JSONException|JsonParseException|ParseException"
                return ex
            } else if (e is ConnectException) {
                ex = ResponseThrowable(e, ERROR.NETWORK_CONNECT_ERROR)
                ex.message = "网络连接失败 - ConnectException"
                return ex
            } else if (e is SSLHandshakeException) {
                // SSLHandshakeException is a subclass of SSLException, so it must be tested before
                // the SSLException branch to get its own message.
                ex = ResponseThrowable(e, ERROR.SSL_ERROR)
                ex.message = "证书验证失败 - SSLHandshakeException"
                return ex
            } else if (e is SocketTimeoutException) {
                ex = ResponseThrowable(e, ERROR.TIMEOUT_ERROR)
                ex.message = "连接超时 - SocketTimeoutException"
                return ex
            } else if (e is UnknownHostException) {
                // An unknown host shares code 1002 with ConnectException, and only the message
                // tells the two apart.
                ex = ResponseThrowable(e, ERROR.NETWORK_CONNECT_ERROR)
                ex.message = "未知Host - UnknownHostException"
                return ex
            } else if (e is SSLException) {
                ex = ResponseThrowable(e, ERROR.SSL_ERROR)
                ex.message = "网络终端SSL错误 - SSLException"
                return ex
            } else if (e is EOFException) {
                ex = ResponseThrowable(e, ERROR.PARSE_EmptyERROR)
                ex.message = "EOF数据解析失败 - EOFException"
                return ex
            } else if (e is NullPointerException) {
                // A NullPointerException is treated as empty data and gets PARSE_EmptyERROR
                // (1007), the same code as EOFException.
                ex = ResponseThrowable(e, ERROR.PARSE_EmptyERROR)
                ex.message = "数据为空导致失败 - NullPointerException"
                return ex
            } else {
                // No cause is attached here, so the original throwable, or a null e, is not
                // carried into the result.
                ex = ResponseThrowable("", ERROR.UNKNOWN)
                ex.message = "其他未知错误"

                return ex
            }
        }
    }
}
