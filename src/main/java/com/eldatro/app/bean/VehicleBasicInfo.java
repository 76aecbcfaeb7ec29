/*
 * Serializable record of one vehicle's fixed data: identity, model and brand, terminal and
 * customer details, key dates, mileage and balance figures, the abilities list and module flags.
 * All fields are public with no accessors, so any holder can change them directly.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

public class VehicleBasicInfo implements Serializable {
	public int vehicleID;
	public String plateNumber;
	public int vehicleModelID;
	public String vehicleModelName;
	public int brandID;
	public String brandName;
	public String serialNumber;
	public String hardware;
	public String customized;
	public String serviceCode;
	/**
	 * Several dates appear both as a plain field and as a Str field, such as saleDate and
	 * saleDateStr; nothing in this class keeps each pair in step.
	 */
	public String saleDateStr;
	public String engineNumber;
	public String registerTimeStr;
	public String vin;
	public String color;
	public String insuranceSaleDateStr;
	public String customerName;
	public String msisdn;
	public int terminalID;
	public String customerPhone;
	public int customerID;
	public String saleDate;
	public String insuranceSaleDate;
	public long preMaintenMileage;
	public int tripHidden;
	public String annualVerificateEndTimeStr;
	public String annualVerificateTimeEndStr;
	public float balance;
	public String balanceDate;
	public String barcode;
	public float nextMaintenMileage;
	public float engineEmissions;
	public String engineEmissionsUnit;

	public int controlBt; 						// 是否支持蓝牙上门（含经销商信息）
	public int controlSms; 						// 是否支持短信上门控制车（含经销商称呼和电话）
	public int oilType; 						// 汽油/柴油
	public List<Abilitie> abilities;
	public int gearBoxTypeID;
	public String gearBoxTypeName;
	public int openObd;
	
	/**
	 * These flags default to false until code sets them.
	 */
	public boolean gotoV3;
	public boolean gotBalance;
	public boolean hasOBDModule;
	public boolean hasControlModule;
	public boolean has4SModule;
	

}
