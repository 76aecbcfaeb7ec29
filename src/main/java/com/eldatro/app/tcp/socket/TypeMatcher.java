package com.eldatro.app.tcp.socket;

import com.eldatro.app.tcp.message.Body;
import com.eldatro.app.tcp.message.LoginRes;

/**
 * <p>
 * 功能：消息匹配器
 */

public class TypeMatcher {

	/**
	 * 匹配消息
	 * 
	 * @param dir
	 *            方向
	 * @param funcID
	 *            功能指令
	 * @return
	 */
	public static Class<?> getType(int dir, int funcID) {
		Class<?> c;
		// Only funcID decides the type; dir does not change the result.
		switch (funcID) {

		case 0x0002:/* 登录应答 */
			c = LoginRes.class;
			break;

		// Every other function ID is decoded as a plain Body.
		default:
			c = Body.class;
			break;
		}
		return c;

	}

}
