/*
 * String keys for Intent extras and action IDs used when push data is passed between components.
 * HandlePushMessage fills PUSH_MESSAGE and PUSH_VEHICLEID for sync broadcasts, and PUSH_COMMAND,
 * PUSH_VEHICLEID, PUSH_InstructionID and PUSH_CommandSerialID for instruction results. Only static
 * final strings are declared, so the class holds no instance state despite implementing Cloneable.
 */
package com.eldatro.app.tcp.comm;

public class PushParam implements Cloneable {
    public static final String PUSH_MESSAGE = "JsonMessage"; // 推送内容
    public static final String PUSH_TYPE = "push_type"; // 推送功能类型
    public static final String PUSH_VEHICLEID = "vehicleId"; //车辆id

    // function=7 使用
    public static final String PUSH_COMMAND = "command"; //是否执行成功
    public static final String PUSH_InstructionID = "InstructionID"; //指令id
    /**
     * HandlePushMessage fills this key from the message head's serial number, not from a body
     * field.
     */
    public static final String PUSH_CommandSerialID = "CommandSerialID"; //指令流水号
    public static final String PUSH_INVOKE = "push_invoke"; //执行结果
    // action
    public static final String PUSH_LOGIN = "loginMessage"; // 推送用
    public static final String PUSH_BIND = "bindMessage";
    public static final String PUSH_COMMAND_TIMEOUT = "commandTimeout"; // 车载指令超时
    public static final String PUSH_ALARM = "alarmMessage"; //平台报警消息
    public static final String PUSH_MULTY_LOGIN="multiLoginMessage";//多人登陆的修改为actionId
    public static final String PUSH_MULTY_LOGIN_CONFIRM="multiLoginConfirmMessage";//多人登陆的确认上报actionId
    public static final String PUSH_UNREADMSG="unreadMessage";//未读消息ActionId
    public static final String PUSH_UPDATEUSER="updateUserMessage"; //修改用户信息ActionId
    public static final String PUSH_UPDATEDEVICEPWD="updateDevicePwd"; //编辑设备密码ActionId
    public static final String PUSH_PERMISSION="permission";
    public static final String PUSH_Exhibition="exhibition";//多地登录展示

    public static final String PUSH_BACK="comeBackFromBackground";//程序从后台回到前台
}
