package com.eldatro.app.bean;

/**
 * Dashcam reply with &lt;Cmd&gt; and &lt;Status&gt;; status 0 is success.
 */
public class WifiRespCmdAndStatus {
	private int cmd;
	private int status;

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
}
