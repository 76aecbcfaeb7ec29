/*
 * Message body with no fields, only a public no-argument constructor.
 */
package com.eldatro.app.tcp.message;

//登录Response：登录结果在消息头的invokeResult里，消息体不带使用到的字段
public class LoginRes {

    public LoginRes() {
    }
}
