/*
 * Integer codes for the direction of a message: request, response, one-way request and broadcast,
 * plus their acknowledgements; the fields are static but not final.
 */
package com.eldatro.app.tcp.comm;

public class DirectConstant {
    /* 请求 */
    public static int REQUEST = 1;
    /* 响应 */
    public static int RESPONSE = 2;
    /* 单向请求 */
    public static int REQUEST_ONEWAY = 3;
    /* 单向请求确认 */
    public static int REQUEST_ONEWAY_ACK = 4;
    /* 广播 */
    public static int BROADCAST = 5;
    /* 广播确认 */
    public static int BROADCAST_ACK = 6;
}
