/*
 * Integer function IDs compared with the message head's function ID; HandlePushMessage acts only
 * on INSTRUCTION and SYNCHRONOUS, using == on these static fields.
 */
package com.eldatro.app.tcp.comm;

public class FunctionIDConstant {
    /* 寻址 */
    public static int ADDRESSING = 1;
    /* 登陆 */
    public static int LOGIN = 2;
    /* 退出 */
    public static int LOGOUT = 3;
    /* 查询 */
    public static int QUERY = 4;
    /* 设置 */
    public static int SETTING = 5;
    /* 状态更新 */
    public static int SYNCHRONOUS = 6;
    /* 车载指令 */
    public static int INSTRUCTION = 7;
}
