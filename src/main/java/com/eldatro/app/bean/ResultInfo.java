package com.eldatro.app.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * The "result" object of every server reply: resultCode 0 is success, otherwise resultMessage
 * says why.
 */
public class ResultInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 结果码，0表示成功
	 */
	private int resultCode;

	/**
	 * 结果信息
	 */
	private String resultMessage;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	/**
	 * The "result" of a server reply, or null when the reply is empty, not JSON or has none.
	 */
	public static ResultInfo of(String reply) {
		try {
			JSONObject obj = JSONObject.parseObject(reply);
			return obj == null ? null : obj.getObject("result", ResultInfo.class);
		} catch (Exception e) {
			return null;
		}
	}
}
