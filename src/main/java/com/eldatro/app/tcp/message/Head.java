/*
 * Message header holding direction, function ID, serial number and an optional invoke result,
 * which TCPCoder reads to frame each message and pick the body's class.
 */
package com.eldatro.app.tcp.message;

import java.io.Serializable;

public class Head implements Serializable {
    private static final long serialVersionUID = 1L;
    private int direction = 0;
    private int functionID = 0;
    /**
     * 0 means not yet assigned; TCPClient.write gives such a message the next client serial before
     * sending.
     */
    private short serialNumber = 0;

    private InvokeResult invokeResult = null;

    public InvokeResult getInvokeResult() {
        return invokeResult;
    }

    public void setInvokeResult(InvokeResult invokeResult) {
        this.invokeResult = invokeResult;
    }

    public short getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(short serialNumber) {
        this.serialNumber = serialNumber;
    }


    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getFunctionID() {
        return functionID;
    }

    public void setFunctionID(int functionID) {
        this.functionID = functionID;
    }

    /**
     * A missing result counts as success; otherwise only result code 0 does.
     */
    public boolean isInvokeSucc() {
        return invokeResult == null || invokeResult.getResultCode() == 0;
    }
}
