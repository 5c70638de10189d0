/*
 * Timeouts for the shared OkHttpClient, in milliseconds; 60 * 1000 gives 60 seconds each for
 * connect, read and write.
 */
package com.obnevio.httprequest;

public class HttpRequestConst {
    /* okhttp客户端 - 连接超时时间 */
    public static final long OKHTTP_CONNECT_TIMEOUT = 60 * 1000;

    /* okhttp客户端 - 读取数据超时时间 */
    public static final long OKHTTP_READ_TIMEOUT = 60 * 1000;

    /* okhttp客户端 - 写入数据超时时间 */
    public static final long OKHTTP_WRITE_TIMEOUT = 60 * 1000;
}
