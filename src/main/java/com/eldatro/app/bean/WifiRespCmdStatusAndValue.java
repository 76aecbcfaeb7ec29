package com.eldatro.app.bean;

/**
 * Dashcam reply with &lt;Cmd&gt;, &lt;Status&gt; and a &lt;Value&gt; text; status 0 is success.
 */
public class WifiRespCmdStatusAndValue {
	private int cmd;
	private int status;
	private String value;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
