/*
 * Turns one received TcpMessage push into app broadcasts and, for status-sync pushes, into updates
 * of a cached vehicle record plus system notifications. The constructor stores the context and
 * message, and createAll runs parseJsonObject only when a message was given. parseJsonObject
 * branches on the head's function ID: instruction results are broadcast at once, while sync pushes
 * first go through updateDB and are then broadcast. updateDB reads the serialized Option, applies
 * each TLV tag to the first TotalInfo's status and basic info, merges ability tags through a
 * SparseIntArray, and writes the Option back. The two static converters move the ability list to
 * and from that sparse array.
 */
package com.eldatro.app.tcp.comm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.SparseIntArray;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.eldatro.app.R;
import com.eldatro.app.activity.AlertMsgDetailActivity;
import com.eldatro.app.activity.DialogActivity;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.Abilitie;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleBasicInfo;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.tcp.message.AlarmMessage;
import com.eldatro.app.tcp.message.Body;
import com.eldatro.app.tcp.message.InstructionReq;
import com.eldatro.app.tcp.message.InvokeResult;
import com.eldatro.app.tcp.message.SynMessage;
import com.eldatro.app.tcp.message.TLV;
import com.eldatro.app.tcp.message.TcpMessage;
import com.eldatro.app.utils.DateUtil;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;
import com.eldatro.app.utils.SiginPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class HandlePushMessage {

    /**
     * The push being handled; it stays null with the no-argument constructor, and createAll then
     * does nothing.
     */
    private TcpMessage resParam;
    private Context mContext;
    private boolean isAppOnForeground;
    private boolean isStatusPush = true;

    private NotificationManager mNotificationManager;
    public static int mNotificationID = 0;

    /**
     * Rebuilt on every parseJsonObject call and sent as the broadcast; being an instance field, it
     * is shared by calls on the same handler.
     */
    Intent intent = null;

    /**
     * Leaves resParam null, so only createAll is safe to call; parseJsonObject dereferences
     * resParam without a check.
     */
    public HandlePushMessage() {
    }

    /**
     * Keeps the context that sends broadcasts, posts notifications and starts activities, together
     * with the message to process.
     */
    public HandlePushMessage(boolean isAppOnForegrand, Context context,
                             NotificationManager notificationManager, TcpMessage pushObj) {
        super();
        this.mContext = context;
        this.resParam = pushObj;
        this.isAppOnForeground = isAppOnForegrand;
        this.mNotificationManager = notificationManager;
    }

    /**
     * Entry point: a null message is skipped silently instead of reaching parseJsonObject.
     */
    public void createAll() {
        if (resParam != null) {
            parseJsonObject();
        }
    }

    /**
     * Synchronized so that two threads using one handler cannot interleave their writes to the
     * shared intent field.
     */
    public synchronized void parseJsonObject() {
        intent = new Intent();
        // Added before the branch, so both broadcast actions carry the function ID.
        intent.putExtra("FunctionId", resParam.getHead().getFunctionID());
        // Instruction results: the body must be an InstructionReq, because the cast below throws
        // ClassCastException for any other type.
        if (resParam.getHead().getFunctionID() == FunctionIDConstant.INSTRUCTION) {
            intent.setAction("tcp_broad_aciton");
            intent.putExtra(PushParam.PUSH_COMMAND, resParam.getHead().isInvokeSucc());
            InvokeResult invokeResult = resParam.getHead().getInvokeResult();
            if (invokeResult != null) {
                // Gson turns the result into a JSON string extra; the extra is absent when the
                // head has no result, so receivers must allow for a missing value.
                intent.putExtra("invokeResult", new Gson().toJson(invokeResult));
            }

            InstructionReq iq = (InstructionReq) resParam.getBody();
            intent.putExtra(PushParam.PUSH_VEHICLEID, iq.getVehicleID());
            intent.putExtra(PushParam.PUSH_InstructionID, iq.getInstructionID());
            // The command serial ID comes from the head's serial number, not from the body.
            intent.putExtra(PushParam.PUSH_CommandSerialID, resParam.getHead().getSerialNumber());
            mContext.sendBroadcast(intent);
        } else if (resParam.getBody() != null) {
            // Only sync pushes are handled here; other function IDs with a body send no broadcast
            // at all.
            if (resParam.getHead().getFunctionID() == FunctionIDConstant.SYNCHRONOUS) {
                // The cached record is updated before the broadcast is sent, and the same body is
                // then sent on as JSON.
                updateDB(resParam.getBody());
                intent.putExtra(PushParam.PUSH_MESSAGE, new Gson().toJson(resParam.getBody()));
                // The vehicle ID for sync pushes is the Body's entity ID.
                intent.putExtra(PushParam.PUSH_VEHICLEID, ((Body) resParam.getBody()).getEntityID());
                intent.setAction("syn_broad_aciton");
                mContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * Runs two passes over the TLV list: first for the tag 16413 logout notice, then to apply
     * status values. It returns at once when the stored "isLogin" flag is false.
     */
    private void updateDB(Object body) {
        if (!SharedPreferenceUtil.getBooleanValue(
                AppApplication.getInstance().getApplicationContext(),
                "isLogin")) {
            // 没登陆
            return;
        }
        isStatusPush = true;
        Body messageBody = (Body) body;
        List<TLV> parameters = messageBody.getParameters();
        int paramLen = parameters.size();
        TLV tlv = null;
        int tag;
        //推送消息检查是否有强制退出的标识
        for (int i = 0; i < paramLen; i++) {
            // 取到每条推送的标识
            tlv = parameters.get(i);
            tag = tlv.getTag();
            //16413即是强制登录的标识
            if (tag == 16413) {
                // For each TLV with tag 16413, a notification is posted with the TLV value as its
                // text, DialogActivity is started, and isLogin is cleared; the second pass below
                // still runs within this call.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext);
                notificationBuilder.setSmallIcon(R.drawable.ic_notify_logo)
                        .setContentTitle("推送消息").setContentText(tlv.getValue());
                //设置通知提醒方式为系统默认的提醒方式
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setWhen(
                        System.currentTimeMillis());
                Intent intent = new Intent(mContext, DialogActivity.class);
                // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new
                // intent's extras rather than keep the old ones.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(pendingIntent);
                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // 获得一个Notification对象
                Notification notify = notificationBuilder.build();
                // 点击时自动删除通知提醒
                notify.flags |= Notification.FLAG_AUTO_CANCEL;
                // The fixed ID 16413 means a repeated notice replaces the previous one instead of
                // stacking.
                mNotificationManager.notify(16413, notify);

                Intent dialogintent = new Intent(mContext, DialogActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that may
                // not be an Activity.
                dialogintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(dialogintent);
                SharedPreferenceUtil.saveBoolean(mContext.getApplicationContext(), "isLogin", false);
            }
        }

        // Nothing is applied or written unless the cached Option exists and holds at least one
        // TotalInfo; only the first entry is updated.
        TotalInfo totalInfo = null;
        VehicleStatusInfo vehicleStatus = new VehicleStatusInfo();
        VehicleBasicInfo vehicleBasic = new VehicleBasicInfo();
        Option option = SerializableFileUtil.readerObject();
        if (option != null) {
            List<TotalInfo> totalInfos = option.getTotalInfos();
            if (totalInfos != null && totalInfos.size() >= 1) {
                totalInfo = totalInfos.get(0);
                vehicleStatus = totalInfo.vehicleStatusInfo;
                vehicleBasic = totalInfo.vehicleBasicInfo;

                // Abilities are keyed by tag so that a pushed value replaces the cached one with
                // the same tag; a null cached list starts as an empty array.
                List<Abilitie> abilities = vehicleBasic.abilities;
                SparseIntArray abilitiesArray = listToSparseIntArray(abilities);
                if (abilitiesArray == null) {
                    abilitiesArray = new SparseIntArray();
                }
                // Second pass: each tag sets one field from the TLV's string value. A malformed
                // number throws NumberFormatException before writerObject, so the file is left
                // unchanged even though in-memory fields may already have changed.
                for (int i = 0; i < paramLen; i++) {
                    // 取到每条推送的标识
                    tlv = parameters.get(i);
                    tag = tlv.getTag();
                    switch (tag) {
                        case TagConstant.SISONLINE: // app状态
                        {
                            // Stored as parsed, with no range check, unlike the fields passed
                            // through dealStatusValue.
                            vehicleStatus.isOnline = Integer.parseInt(tlv
                                    .getValue());
                            break;
                        }
                        case TagConstant.SGPS_LAT: {
                            vehicleStatus.lat = Float.parseFloat(tlv.getValue());
                            break;
                        }
                        case TagConstant.SGPS_LNG: {
                            vehicleStatus.lng = Float.parseFloat(tlv.getValue());
                            break;
                        }
                        case TagConstant.SGPS:// GPS状态
                            // dealStatusValue keeps 0, 1 or 2 and maps any other value to 0; for
                            // example, 5 becomes 0.
                            vehicleStatus.gpsStatus = dealStatusValue(Integer.parseInt(tlv.getValue()));
                            break;
                        case 12291:// 启动次数
                            vehicleStatus.startNumber = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SACC:// ACC状态（设备供电状态）
                            // ACC is stored as the raw parsed integer, without clamping.
                            vehicleStatus.ACC = Integer.parseInt(tlv.getValue());
                            break;
                        case 12300:// 油路状态
                            vehicleStatus.oilStatus = dealStatusValue(Integer.parseInt(tlv.getValue()));
                            break;
                        case 12297:// 电路状态
                            vehicleStatus.electricityStatus = dealStatusValue(Integer.parseInt(tlv.getValue()));
                            break;
                        case TagConstant.SDOOR:// 车门状态
                            vehicleStatus.door = dealStatusValue(Integer.parseInt(tlv.getValue()));
                            break;
                        case TagConstant.SLOCK:// 车锁状态
                            vehicleStatus.doorLock = dealStatusValue(Integer.parseInt(tlv.getValue()));
                            break;
                        case TagConstant.SDEFENCE:// 车辆状态（设防撤防状态）
                            vehicleStatus.defence = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SENGINE: // 点火状态
                            vehicleStatus.engineStatus = dealStatusValue(Integer.parseInt(tlv.getValue()));
                            break;

                        case TagConstant.SBATTERY_VALUE:
                            // 电瓶电压
                            vehicleStatus.electricity = Float.parseFloat(tlv.getValue());
                            break;
                        case TagConstant.STEMPERATURE: //环境温度状态
                            vehicleStatus.tempStatus = dealStatusValue(Integer.parseInt(tlv.getValue()));
                            break;

                        case TagConstant.STEMPERATURE_VALUE: //温度
                            vehicleStatus.temp = Float.parseFloat(tlv.getValue());
                            break;

                        case TagConstant.SGSM_Signal:
                            // 信号强度
                            vehicleStatus.signalStrength = Integer.parseInt(tlv.getValue());
                            break;

                        case TagConstant.SGPS_TIME:
                            //时间
                            vehicleStatus.gpsTime = tlv.getValue();
                            break;
                        case TagConstant.SSPEED:// 速度
                            vehicleStatus.speed = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SOIL_VALUE:// 燃油量
                            vehicleStatus.oil = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SDIRECTION:// 方向
                            vehicleStatus.direction = Integer.parseInt(tlv.getValue());
                            break;

                        case TagConstant.SDOOR_LF:
                            vehicleStatus.doorLF = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SDOOR_LB:
                            vehicleStatus.doorLB = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SDOOR_RF:
                            vehicleStatus.doorRF = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SDOOR_RB:
                            vehicleStatus.doorRB = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SDOOR_TRUNCK:
                            vehicleStatus.trunkDoor = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SWINDOW_LF:
                            vehicleStatus.windowLF = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SWINDOW_LB:
                            vehicleStatus.windowLB = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SWINDOW_RF:
                            vehicleStatus.windowRF = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SWINDOW_RB:
                            vehicleStatus.windowRB = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SWINDOW_SKY:
                            vehicleStatus.windowSky = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SLIGHT_BIG:
                            vehicleStatus.lightBig = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SLIGHT_LITTLE:
                            vehicleStatus.lightSmall = Integer.parseInt(tlv.getValue());
                            break;
                        case TagConstant.SLEFTOIL_LITER:
                            vehicleStatus.oilLeft = Float.parseFloat(tlv.getValue());
                            break;

                        case TagConstant.SMILEAGE:// 里程
                            vehicleStatus.mileAge = Float.parseFloat(tlv.getValue());
                            break;

                        case TagConstant.SSLEEP: //休眠状态
                            vehicleStatus.sleepStatus = Integer.parseInt(tlv.getValue());
                            break;

                        // Hidden trip: the flag is 1 when the pushed device number equals this
                        // device's stored number and 2 when it does not; for example, a stored
                        // number "A1" and a pushed "A1" give 1.
                        case TagConstant.N_HIDEN: {
                            String devNum = tlv.getValue();
                            String curDevStr = SiginPreferenceUtil.getInstance(mContext.getApplicationContext()).getDeviceNum();
                            if (curDevStr.equals(devNum)) {
                                vehicleBasic.tripHidden = 1;
                            } else {
                                vehicleBasic.tripHidden = 2;
                            }
                            break;
                        }
                        case TagConstant.N_UNHIDEN: {
                            // Unhiding resets the flag to 0 whatever the TLV value is.
                            vehicleBasic.tripHidden = 0;
                            break;
                        }
                        case TagConstant.MODIFY_SYNC_OBD: {
                            vehicleBasic.openObd = Integer.parseInt(tlv.getValue());
                            break;
                        }

                        case TagConstant.EAlarm: { //报警信息
                            // The alarm JSON is parsed with fastjson, and a notification is posted
                            // only when its vehicle ID equals the cached vehicle's ID.
                            AlarmMessage alarmMsg = JSONObject.parseObject(tlv.getValue(), AlarmMessage.class);
                            if (alarmMsg.getVehicleID() == vehicleBasic.vehicleID) {
                                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext);
                                notificationBuilder.setSmallIcon(R.drawable.ic_notify_logo)
                                        .setContentTitle("推送消息").setContentText(alarmMsg.getMessage());
                                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setWhen(
                                        DateUtil.getTimeMillis(alarmMsg.getAlarmTime()));
                                Intent intent = new Intent();
                                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                notificationBuilder.setContentIntent(pendingIntent);

                                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                // 获得一个Notification对象
                                Notification notify = notificationBuilder.build();
                                notify.flags |= Notification.FLAG_AUTO_CANCEL;
                                // The alarm ID serves as the notification ID, so different alarms
                                // stack while a repeat of the same ID replaces the earlier one.
                                mNotificationManager.notify(alarmMsg.getAlarmID(), notify);
                            }
                            break;
                        }

                        case 17152: { //通知信息
                            SynMessage synMsg = JSONObject.parseObject(tlv.getValue(), SynMessage.class);
                            // A notice is shown only when both the customer ID and the vehicle ID
                            // match the cached record.
                            if (synMsg.getCustomerid() == vehicleBasic.customerID
                                    && synMsg.getVehicleid() == vehicleBasic.vehicleID) {
                                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext);
                                notificationBuilder.setSmallIcon(R.drawable.ic_notify_logo)
                                        .setContentTitle("推送消息").setContentText(synMsg.getMessage());
                                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setWhen(
                                        DateUtil.getTimeMillis(synMsg.getTime()));
                                Intent intent = new Intent();
                                // Tapping opens AlertMsgDetailActivity with the message type;
                                // CLEAR_TOP reuses an existing instance in the task instead of
                                // stacking a new copy.
                                intent.setClass(mContext, AlertMsgDetailActivity.class);
                                intent.putExtra("msgType", synMsg.getMsgtype());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                notificationBuilder.setContentIntent(pendingIntent);

                                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                // 获得一个Notification对象
                                Notification notify = notificationBuilder.build();
                                notify.flags |= Notification.FLAG_AUTO_CANCEL;
                                // The message ID serves as the notification ID, so notices with
                                // different IDs are shown side by side.
                                mNotificationManager.notify(synMsg.getMsgid(), notify);
                            }
                            break;
                        }

                        case 16397: { // 发动机启动
                            // Plays the engine-start sound using the application context rather
                            // than mContext.
                            SoundPlayer.playSound(AppApplication.getInstance(), R.raw.enginestart, true);
                            break;
                        }
                        default: {
                            // 功能配置标识
                            if ((1281 <= tag && tag <= 1292) || (1537 <= tag && tag <= 1543)) {
                                String strValue = tlv.getValue();
                                int intVal = Integer.parseInt(strValue);
                                abilitiesArray.put(tag, intVal);
                            }
                        }
                    }
                }

                // abilitiesArray is never null here, so abilist is non-null and comes out in
                // ascending tag order. An existing list is cleared and refilled in place, so the
                // list object the record already holds stays the same.
                List<Abilitie> abilist = sparseIntArrayToList(abilitiesArray);
                if (abilities == null) {
                    vehicleBasic.abilities = abilist;
                } else {
                    abilities.clear();
                    abilities.addAll(abilist);
                }
                // Writes the whole Option back, including the status and basic-info fields changed
                // above.
                SerializableFileUtil.writerObject(option);
            }
        }
    }

    /**
     * Clamps status codes to the range 0–2: for example, -1 becomes 0, 2 stays 2 and 3 becomes 0.
     */
    public int dealStatusValue(int value) {
        int result = value;
        if (value < 0 || 2 < value) {
            result = 0;
        }
        return result;
    }

    /**
     * A null list gives null, not an empty array. Duplicate tags keep the last value, and each
     * value string must parse as an int.
     */
    public static SparseIntArray listToSparseIntArray(List<Abilitie> list) {
        SparseIntArray array = null;

        if (list == null) {
            array = null;
        } else {
            array = new SparseIntArray();
            for (Abilitie abilitie : list) {
                array.put(abilitie.tag, Integer.parseInt(abilitie.value));
            }
        }

        return array;
    }

    /**
     * A null array gives null. Entries come out in ascending key order with their values turned
     * back into strings; for example, {1281:1, 1537:0} gives [(1281,"1"), (1537,"0")].
     */
    public static List<Abilitie> sparseIntArrayToList(SparseIntArray array) {
        List<Abilitie> list = null;
        if (array == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                int key = array.keyAt(i);
                Abilitie ability = new Abilitie();
                ability.tag = key;
                ability.value = String.valueOf(array.get(key));
                list.add(ability);
            }
        }
        return list;
    }
}
