/*
 * Login request whose user name and password are each stored RSA-encrypted with
 * ConstantUtils.RSA_PUBLIC_KEY and Base64-encoded; protocol version, client type, app version,
 * hardware version and a token from the device IMEI are set when the object is built.
 */
package com.eldatro.app.tcp.message;

import com.eldatro.app.application.AppApplication;
import com.eldatro.app.utils.APKUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.ConstantUtils;

//登录Request
public class LoginReq {
    private String userName;//用户名
    private String password;//密码
    private String protocolVersion = "3.0.1";
    private int clientType = 5; // 定义手机客户端类型
    private String softwareVersion = APKUtil.getAppVersionName(AppApplication.getInstance().getApplicationContext());
    private String hardWareversion = APKUtil.getHardWareVersion();// 定义硬件版本号
    private String token = PhoneUtil.getImei(AppApplication.getInstance().getApplicationContext());//用户身份令牌

    public void setUserName(String userName) {
        try {
            this.userName = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(userName.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPassword(String password) {
        try {
            // As in setUserName, any failure, including a null password, leaves the field
            // unchanged and only prints the trace.
            this.password = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
