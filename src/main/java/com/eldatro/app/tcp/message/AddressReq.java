package com.eldatro.app.tcp.message;

import com.eldatro.app.application.AppApplication;
import com.eldatro.app.utils.APKUtil;
import com.eldatro.app.utils.RSACoder;

//地址查询Request
public class AddressReq {
    /**
     * After setUserName this holds RSA-encrypted, Base64-encoded text made with the embedded
     * public key, not the plain name.
     */
    private String userName;//用户名
    private String protocolVersion = "3.0.1";
    private int clientType = 5; // 定义手机客户端类型
    private String softwareVersion = APKUtil.getAppVersionName(AppApplication.getInstance().getApplicationContext());

    public void setUserName(String userName) {
        // A null name or a failed encryption is only printed, and userName keeps its previous
        // value.
        try {
            this.userName = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(userName.getBytes("UTF-8"), "MIGfMA0GCSgBUJn2FLMUDGXJF7KXUETAfCWPfHEtEQjVSy5WUWYm8QYusmpW4O+L2E4AW3a18wC/isCm+jWnNm+y9pTFwGqDRJjo+PRsAZPGXrtnrEC1aNGYnBtJOf2mcQffVt3A/J1eORuLDVfPB+7uAhZRs8le+hAMZuCowj8SO4t8eh93r/8ZNWXV0RiqXh0BZ6+3TLVq4unVDzRNGKSI"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
