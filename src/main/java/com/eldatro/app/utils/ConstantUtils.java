/*
 * Holds the base addresses of two HTTP servers and a platform server, with endpoint URLs formed by
 * appending a path to a base. It also holds TCP host and port strings, account and device values,
 * and an RSA public key string. Every URL is built once, when the class is initialized, so later
 * changes to a base never reach a URL already built. Fields marked final cannot be reassigned; the
 * others are plain static fields that any code may overwrite.
 */
package com.eldatro.app.utils;

/**
 * Static fields initialize in textual order. PLATORM_CONTROL_URL reads PLATFORM_HOST_URL, declared
 * further down, and still gets its value because a final String set from a literal is a
 * compile-time constant that the compiler inlines. If that field lost final or its literal
 * initializer, the qualified forward read would still compile but yield null, giving a URL that
 * starts with "null".
 */
public class ConstantUtils {

	/**
	 * HOST_URL is not final, so the URLs built from it, final or not, are not compile-time
	 * constants: they are computed from its initial value during class initialization. Assigning a
	 * new HOST_URL afterwards changes only HOST_URL itself, so REGISTER_URL keeps the old host
	 * followed by /basic/customer/registerCustomer. A non-final endpoint such as GET_BRANDS_URL
	 * can be replaced one at a time instead. ONLINE_HOST_URL works the same way for its URLs.
	 * CAR_IMAGE_URL carries two %s placeholders for String.format, entity ID first and type
	 * second.
	 */
	public static String HOST_URL = "http://203.0.113.10:80";
	// 注册
	public static final String REGISTER_URL = HOST_URL
			+ "/basic/customer/registerCustomer";
	
	// 发送验证码
	public static final String SEND_AUTHCODE_URL = HOST_URL
			+ "/provider/testProvide/sendAuthCode";

	// 年检，保养，上次，至下次提醒状态
	public static final String GET_STATUS_URL = HOST_URL
			+ "/basic/car/status";

	// 添加我的车
	public static String GET_BRANDS_URL = HOST_URL
			+ "/basic/car/toAdd";

	// 根据brandID获取车辆图片
	public static final String CAR_IMAGE_URL = HOST_URL
			+ "/basic/brand/getImage?entityID=%s&type=%s";

	// / 根据车辆brandID获取款式
	public static String GET_SERIES_MODEL_TREE_LIST_URL = HOST_URL
			+ "/basic/vehicleModel/getSeriesModelTreeList";

	// 登陆
	public static final String PHONE_LOGIN_URL = HOST_URL
			+ "/basic/customer/phoneLogin";

	//手机登出
	public static final String MSG_LOGOUT_URL= HOST_URL
			+ "/basic/customer/phoneLogout";
	
	// 发送绑定验证码
	public static final String SEND_BINGDING_AUTHCODE_URL = HOST_URL
			+ "/provider/testProvide/sendBingdingAuthCode";
	
	//忘记密码
	public static final String CHANGE_PASSWORD_AFTER_RETRIEVE_URL = HOST_URL
			+ "/basic/customer/changePasswordAfterRetrieve";
	
	//设置查询
	public static String QUERY_SMS_COMMAND_URL= HOST_URL
			+ "/basic/customer/querySmsCommandTemp";
	
	// 历史行程
	public static String DRIVING_RECORD_URL = HOST_URL
			+ "/gateway/trip/query";

	// 行驶轨迹
	public static String DRIVING_RECORD_POINTS_URL = HOST_URL
			+ "/gateway/trip/gpsPoints";

	// OBD检测
	public static String OBD_MONITOR_URL = HOST_URL
			+ "/basic/car/dtcInfo";
	
	//绑定终端号
	public static String BIND_TERMINAL_URL = HOST_URL
			+ "/basic/customer/bindTerminal";
	
	//更换终端号
	public static String CHANGE_TERMINAL_URL = HOST_URL
			+ "/basic/car/changeDevice";
	
	//更新用户信息
	public static String UPDATE_CUSTOMER_URL = HOST_URL
			+ "/basic/customer/updateByPhone";

	//更新车辆信息
	public static String UPDATE_CAR_URL = HOST_URL
			+ "/basic/car/updateByPhone";
	
	// 变速箱类型
	public static String GET_GEAR_BOX_URL= HOST_URL
			+ "/basic/gearBoxType/query";
	
	
	//获取消息开关
	public static String MSG_SWITCH_GET_URL = HOST_URL
			+"/msg/messageSwitch/get";
	
	//设置消息开关
	public static String MSG_SWITCH_SET_URL = HOST_URL
			+"/msg/messageSwitch/set";
	
	// 更新行程跟踪时间
	public static String MSG_SWITCH_TRIP_URL = HOST_URL
			+"/basic/car/hideTrip";
	
	// 更新诊断传输时间时间
	public static String MSG_SWITCH_DIAGNOSIS_URL = HOST_URL
			+"/basic/car/updateSyncObd";
    
	//获取消息列表（车辆提醒，系统消息，个人专享）
	public static String MSG_LIST_BY_TYPE_URL = HOST_URL
			+"/msg/msgList/getListByType";
	
	//消息数量对比（车辆提醒，系统消息，个人专享）
	public static String MSG_QUERY_COUNT_URL = HOST_URL
			+"/msg/msgList/queryCount";
	
	// 我的客户经理
	public static String CUSTOMER_MANAGER_URL = HOST_URL
			+"/basic/accountManager/my";
	
	// 建议工单
	public static String CUSTOMER_SUGGEST_ADD_URL = HOST_URL
			+"/workorder/suggestOrder/add";
	//查询客户经理
	public static String QUERY_CUSTOMER_MANAGER_URL = HOST_URL
	       +"/basic/accountManager/query";
	
	//设置客户经理
	public static String SET_MY_CUSTOMER_MANAGER_URL = HOST_URL
	       +"/basic/accountManager/set";
	
	//一键救援
	public static String ONE_KEY_RESCUE_URL = HOST_URL
	       +"/workorder/rescueOrder/add";
	
	//获取保险公司列表
	public static String QUERY_INSURANCE_COMPANY_URL = HOST_URL
	       +"/basic/insuranceCompany/queryAll";
	//获取保险（续保）信息
	public static String QUERY_INSURANCE_URL = HOST_URL
	       +"/basic/vehicleInsurance/detail";
	//修改保险信息（续保）
	public static String SET_INSURANCE_URL = HOST_URL
	       +"/basic/vehicleInsurance/update";
	
	//完善驾照
	public static String SET_DRIVER_INFO_URL = HOST_URL
	       +"/basic/customer/updateDriverFile";
	//上传头像
	public static String SET_HEAD_ICON_URL = HOST_URL
	       +"/basic/customer/saveHeadIcon";
	//获取车的总统计
	public static String TOTAL_STATISTICS_URL = HOST_URL
	       +"/basic/car/totalStatistics";
	//清零小计
	public static String CLEAN_STATISTICS_URL = HOST_URL
	       +"/basic/car/clearSubtotalMileage";
	//月统计
	public static String MONTH_STATISTICS_URL = HOST_URL
	       +"/basic/car/monthStatistics";
	//年统计
	public static String YEAR_STATISTICS_URL= HOST_URL
	       +"/basic/car/yearStatistics";
	
	//新增预约单
	public static String ADD_RESERVATION_SERVICE_URL= HOST_URL
	       +"/workorder/reservation/add";
	
	//查询预约单
	public static String QUERY_RESERVATION_SERVICE_URL= HOST_URL
	       +"/workorder/reservation/query";
	
	
	//查询预约闹钟
	public static String QUERY_ORDER_START_URL = HOST_URL
	       +"/basic/startClock/query";
	//新增预约闹钟
	public static String ADD_ORDER_START_URL = HOST_URL
	       +"/basic/startClock/add";
	//更新预约闹钟
	public static String UPDATE_ORDER_START_URL = HOST_URL
	       +"/basic/startClock/update";
	//删除预约闹钟
	public static String DELETE_ORDER_START_URL = HOST_URL
	       +"/basic/startClock/delete";
	
	
	
	//在线商城
	public static String ONLINE_HOST_URL = "http://203.0.113.20:82";
	/**
	 * Unlike the fields around it, this holds only a path and a query prefix ending in key=, with
	 * no host; a full image address needs a host in front and the key value appended. The TCP port
	 * below is a String, so a socket caller has to parse it to an int.
	 */
	public static String ONLINE_IMG_BASE_URL = "/images/get?key=";
    //获取可以购买二手车车款
	public static final String SECOND_HAND_CAR_QUERY_URL = ONLINE_HOST_URL+"/mishu/secondHandcar/query";
	//获取可以购买新车车款
	public static final String ONLINE_CAR_QUERY_URL = ONLINE_HOST_URL + "/basic/vehicleseries/queryShow";
	//获取资讯列表
	public static String INFORMATION_URL = ONLINE_HOST_URL + "/information/info/query";
	//查询紧急代办
	public static String UNREAD_INFORMATION_URL = ONLINE_HOST_URL + "/information/info/queryLast";
	//代驾
	public static String CAR_INSTEAD_DRIVE_URL = ONLINE_HOST_URL + "/service/daijia/query";	
	//租车
	public static String CAR_RENTAL_URL = ONLINE_HOST_URL + "/service/zuche/query";	
	//租车车辆
	public static String CAR_RENTAL_MODEL_URL = ONLINE_HOST_URL + "/zcyy/list";
	//查询有违章业务城市
	public static String VIOLATION_PROVINCE_CITY_URL = ONLINE_HOST_URL + "/wzcx/getCityList";
	//查询配置信息
	public static String VIOLATION_CONFIG_URL = ONLINE_HOST_URL + "/wzcx/config";
	//查询违章历史
	public static String QUERY_VIOLATION_HISTORY_URL = ONLINE_HOST_URL + "/wzcx/query";

	//超人管家平台控制汽车
	public static String PLATORM_CONTROL_URL = ConstantUtils.PLATFORM_HOST_URL + "/phone/control";	
	
	//用户名
	public static final String user_name = "demo";
	//密码
	public static final String pass_word = "YOUR_PASSWORD";
	//测试用车车机 唯一编号
	public static final String car_imei = "864244025785162";
	
	//超人管家URl
	public static final String PLATFORM_HOST_URL = "http://203.0.113.10:2302";
	//TCP主机IP
	public static final String TCP_HOST_URL_IP = "203.0.113.10"; 
	//TCP主机端口
	public static final String TCP_HOST_URL_PORT = "3004";

	// RSA公钥字符串 (not final: the key of the platform that the app talks to)
	public static String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY"
			+ "9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6"
			+ "eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5P"
			+ "J3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB";

}
