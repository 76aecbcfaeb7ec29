/*
 * Plain holder for one alarm pushed by the server, with a getter and setter per field and no
 * checks, so a JSON mapper can fill it and callers can read it back.
 */
package com.eldatro.app.tcp.message;

//服务器推送的预警信息
public class AlarmMessage {
    private int alarmType;//预警类型
    private int alarmID;//预警id
    private int messageType;//消息类型
    private int vehicleID;//车辆id
    private String message;//消息内容
    /**
     * Kept as the text the message carries; nothing here parses or checks its format.
     */
    private String alarmTime;//时间

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getAlarmID() {
        return alarmID;
    }

    public void setAlarmID(int alarmID) {
        this.alarmID = alarmID;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getVehicleID() {
        return vehicleID;
    }

    public void setVehicleID(int vehicleID) {
        this.vehicleID = vehicleID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }
}
