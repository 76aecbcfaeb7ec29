/*
 * Static entry points that hand the application instance to PushService's static actions to start,
 * stop or restart the TCP push connection, report background status, or send a vehicle control
 * command; no state is kept here.
 */
package com.eldatro.app.tcp.comm;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldatro.app.application.AppApplication;

public class PushUtil {
    /**
     * 创建一次tcp连接
     */
    public static void startPushService() {
        SharedPreferences sp = AppApplication.getInstance().getSharedPreferences("PushService", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.commit();

        PushService.actionStart(AppApplication.getInstance());
    }

    /**
     * 关闭tcp连接
     */
    public static void stopPushService() {
        PushService.actionStop(AppApplication.getInstance());
    }

    /**
     * 重新连接服务器
     */
    public static void restartPushService() {
        PushService.actionRestart(AppApplication.getInstance());
    }

    //发送后台提醒
    public static void sendBackgroundStatus() {
        PushService.actionSendBackgroundStatus(AppApplication.getInstance());
    }

    /**
     * 发送控制指令
     *
     * @param type         指令类型
     * @param serialNumber 序号
     * @param vehicleId    车辆id
     */
    public static void sendControlCommand(int type, int serialNumber, int vehicleId) {
        // type, serialNumber and vehicleId pass through unchanged; how they become a message is up
        // to PushService.
        PushService.actionControlCommand(AppApplication.getInstance(), type, serialNumber, vehicleId);
    }
}
