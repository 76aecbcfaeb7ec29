package com.eldatro.app.tcp.comm;

/**
 * All codes are held as short, and every value here is below 0x8000, so none turns negative as a
 * signed short. Passing one with a single String to new TLV(...) picks the short constructor.
 */
public class TagConstant {
    //设备开关机指令
    public static final short SISONLINE = 0X3001;    //设备状态
    //设备控制指令
    public static final short SSTAR = 0X3003;    //自动熄火
    public static final short SENGINE = 0X3004;    //启动发动机
    public static final short SDEFENCE = 0X3005;    //是否设防
    public static final short SACC = 0X3006;    //自动ACC
    public static final short SLOCK = 0X3007;    //是否落锁
    public static final short SDOOR = 0X3008;    //是否开门
    public static final short SBATTERY = 0X3009;    //电池欠压
    public static final short SBATTERY_VALUE = 0x300A;    //电池电量
    public static final short SMILEAGE = 0X300B;    //里程
    public static final short SOIL = 0X300C;    //是否加油
    public static final short SRUNNING = 0X300D;    //是否行驶
    public static final short SGPS_TIME = 0X300E;    //GPS时间
    public static final short SGPS_LAT = 0X300F;    //GPS纬度
    public static final short SGPS_LNG = 0X3010;    //GPS经度
    public static final short SSPEED = 0X3011;    //瞬时速度
    public static final short SDIRECTION = 0X3012;    //GPS方向
    public static final short STEMPERATURE = 0X3013;    //温度预警
    public static final short STEMPERATURE_VALUE = 0X3014;    //环境温度
    public static final short SGPS = 0X3015;    //GPS
    public static final short SGSM_Signal = 0X3016;    //GSM信号
    public static final short SERRORCODE = 0X3017;    //故障码
    public static final short SOIL_VALUE = 0X3018;    //剩余量百分比
    public static final short SSLEEP = 0X3020;    //是否休眠
    /**
     * Door and window tags are not declared in numeric order; only the value counts. For example,
     * left front is 0x3036 and left rear is 0x3037.
     */
    public static final short SDOOR_LB = 0X3037;    //左后门
    public static final short SDOOR_LF = 0X3036;    //左前门
    public static final short SDOOR_RB = 0X3039;    //右后门
    public static final short SDOOR_RF = 0X3038;    //右前门
    public static final short SDOOR_TRUNCK = 0X303A;    //后备箱
    public static final short SWINDOW_LB = 0X303C;    //左后窗
    public static final short SWINDOW_LF = 0X303B;    //左前窗
    public static final short SWINDOW_RB = 0X303E;    //右后窗
    public static final short SWINDOW_RF = 0X303D;    //右前窗
    public static final short SWINDOW_SKY = 0X303F;    //天窗
    public static final short SLIGHT_BIG = 0X3040;    //大灯
    public static final short SLIGHT_LITTLE = 0X3041;    //小灯
    public static final short SLEFTOIL_LITER = 0X3042;    //剩余油量
    //终端IMEI
    public static final short E_IM = 0X4020;    //终端IMEI
    //终端预约
    public static final short E_Reservertion = 0X401D;    //终端预约
    //终端状态查询指令
    public static final short E_4300 = 0X4300;    //终端查询
    //终端协议安全等级校验指令
    public static final short E_400D = 0X400D;
    //故障应答
    public static final short ACUSTOMIZE = 0X1010;    //故障定制协议
    //故障通知指令
    public static final short EAlarm = 0X4006;    //故障通知
    //参数修改指令
    public static final short P_0501 = 0X0501;    //参数修改指令
    /**
     * 0x0501 to 0x050C are consecutive codes that share one description, so only the number tells
     * them apart.
     */
    public static final short P_0502 = 0X0502;    //参数修改指令
    public static final short P_0503 = 0X0503;    //参数修改指令
    public static final short P_0504 = 0X0504;    //参数修改指令
    public static final short P_0505 = 0X0505;    //参数修改指令
    public static final short P_0506 = 0X0506;    //参数修改指令
    public static final short P_0507 = 0X0507;    //参数修改指令
    public static final short P_0508 = 0X0508;    //参数修改指令
    public static final short P_0509 = 0X0509;    //参数修改指令
    public static final short P_050A = 0X050A;    //参数修改指令
    public static final short P_050B = 0X050B;    //参数修改指令
    public static final short P_050C = 0X050C;    //参数修改指令
    //发送控制命令指令
    public static final short S_0601 = 0X0601;    //发送控制命令指令
    /**
     * 0x0601 to 0x0607 follow the same pattern: consecutive codes with one shared description.
     */
    public static final short S_0602 = 0X0602;    //发送控制命令指令
    public static final short S_0603 = 0X0603;    //发送控制命令指令
    public static final short S_0604 = 0X0604;    //发送控制命令指令
    public static final short S_0605 = 0X0605;    //发送控制命令指令
    public static final short S_0606 = 0X0606;    //发送控制命令指令
    public static final short S_0607 = 0X0607;    //发送控制命令指令

    //客户端主动请求加载车辆信息
    public static final short OBDModule = 0x301d;
    //通知终端修改公共密钥
    public static final short MODIFY_SYNC_OBD=0x700A;//通知终端修改公共密钥
    //        短信参数区
    // 修改VIN
    public static final short N_UPDATEUSER = 0x7000;
    // 设备绑定
    public static final short N_BIND = 0x7001;
    // 设置隐藏
    public static final short N_HIDEN = 0x7002;
    // 设置取消隐藏
    public static final short N_UNHIDEN = 0x7003;
    // 修改终端登录密码
    public static final short N_UPDATEDEVICEPWD = 0x7008;
}
