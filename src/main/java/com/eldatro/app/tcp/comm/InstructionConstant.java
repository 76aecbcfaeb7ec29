/*
 * Short command codes for vehicle instructions such as lock and unlock, ignition, horn, wake-up,
 * arming and disarming, oil circuit, silence and window locks, plus an app online/offline status
 * code. Each is a static final short, so it is a compile-time constant.
 */
package com.eldatro.app.tcp.comm;

public class InstructionConstant {
    public static final short APP_STATUS = 0x3001; //app 在线或离线
    public static final short C_LOCK=0x0501;//车辆关锁
    public static final short C_UNLOCK=0x0503; // 车辆开锁
    public static final short C_START=0x0505; // 点火指令
    public static final short C_STOP= 0x0506; // 熄火指令
    public static final short C_CALL=0x050a; // 寻车鸣笛
    public static final short C_WAKE_UP=0x0604; // 唤醒车辆
    public static final short C_DEFENCE=0x5005; // 设防
    public static final short C_UNDEFENCE=0x5006; // 撤防
    public static final short C_OIL_CONN=0x0507; // 油路接通
    public static final short C_OIL_DIS=0x0508; // 油路断开
    public static final short C_SILENCE=0x0514; // 静音
    public static final short C_DOORWINDOW_LOCK=0x0517; // 门窗锁闭
    public static final short C_DOORWINDOW_UNLOCK=0x0518; // 门窗开锁
    public static final short C_TOPWINDOW_LOCK=0x0519; // 天窗锁闭
    public static final short C_TOPWINDOW_UNLOCK=0x051a; // 天窗开锁
}
