/*
 * Serializable result of a call, holding a code and an error message that stay 0 and null until
 * set.
 */
package com.eldatro.app.tcp.message;

import java.io.Serializable;

//调用结果：resultCode为0表示成功
public class InvokeResult implements Serializable {
    /**
     * A fixed version id keeps serialized forms readable while the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;
    private int resultCode;//结果码
    private String errorMessage;//错误信息

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
