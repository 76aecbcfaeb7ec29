package com.eldatro.app.bean;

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
}
