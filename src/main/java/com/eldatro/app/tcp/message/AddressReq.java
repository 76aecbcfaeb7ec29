/*
 * Address query request whose user name is stored RSA-encrypted with ConstantUtils.RSA_PUBLIC_KEY
 * and Base64-encoded, while protocol version, client type and app version are fixed when the
 * object is built.
 */
package com.eldatro.app.tcp.message;

import com.eldatro.app.application.AppApplication;
import com.eldatro.app.utils.APKUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.ConstantUtils;

//地址查询Request
public class AddressReq {
    private String userName;//用户名
    private String protocolVersion = "3.0.1";
    private int clientType = 5; // 定义手机客户端类型
    private String softwareVersion = APKUtil.getAppVersionName(AppApplication.getInstance().getApplicationContext());

    public void setUserName(String userName) {
        try {
            // Any failure, including a null userName, leaves the field unchanged and only prints
            // the trace.
            this.userName = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(userName.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
