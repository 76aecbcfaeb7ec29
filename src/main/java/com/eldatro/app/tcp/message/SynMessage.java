/*
 * Plain bean for one pushed notification: the user and vehicle it concerns, its text, time, type
 * and id, with one getter and setter per field.
 */
package com.eldatro.app.tcp.message;

//服务器推送的通知信息（TLV 17152 的 JSON）
public class SynMessage {
    private int customerid;//用户id
    private int vehicleid;//车辆id
    private String message;//消息内容
    /**
     * Kept as the text received; nothing here parses or checks its format.
     */
    private String time;//时间
    private int msgtype;//消息类型
    private int msgid;//消息id

    public int getCustomerid() {
        return customerid;
    }

    public void setCustomerid(int customerid) {
        this.customerid = customerid;
    }

    public int getVehicleid() {
        return vehicleid;
    }

    public void setVehicleid(int vehicleid) {
        this.vehicleid = vehicleid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }
}
