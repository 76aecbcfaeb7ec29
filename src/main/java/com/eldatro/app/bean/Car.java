/*
 * Carries one vehicle record with its owner's details, device and terminal data, department,
 * maintenance figures and list or search flags, as a mutable serializable bean. Every private
 * field is reached through its own getter and setter, which store or return the value with no
 * checks, conversion or side effects, so no field is kept in step with another. entityID, brandID,
 * vehicleModelID and customerSex are int and read 0 until set; all other fields are String and
 * read null until set. Dates, counts, mileages, balance and yes/no flags are all text, so parsing
 * is left to callers.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

/**
 * Declares no constructor, so only the implicit no-argument one exists and a new instance has
 * every field at its Java default.
 */
public class Car implements Serializable {
    /**
     * Separate from customerName, customerUserName, brandName and the other name fields, with no
     * link to any of them.
     */
    private String name;
    private String customerName;
    /**
     * Text form of the sex kept beside the int customerSex; neither setter updates the other, so
     * callers must set both for them to agree.
     */
    private String customerSexString;
    private String customerBirthdayStr;
    /**
     * Primitive int, so an instance whose sex was never set reads 0, which looks the same as an
     * explicit 0.
     */
    private int customerSex;
    /**
     * Independent of customerBirthdayStr above; nothing here derives either one from the other.
     */
    private String customerBirthday;
    private String customerUserName;
    private String customerPhone;
    private String customerEmail;
    private String customerIDNumber;
    private String customerUrgentPhone;
    /**
     * customerPassword and customerConfirmPassword are two separate strings; no comparison between
     * them is made in this class.
     */
    private String customerPassword;
    private String customerConfirmPassword;
    private String customerAddress;
    private String customerID;
    /**
     * customerBindedboolean, customerBinded and customerBindedByInt are three unrelated String
     * fields here; despite the names, all three hold text and none is converted.
     */
    private String customerBindedboolean;
    private String customerBinded;
    private String customerBindedByInt;
    private String serialNumber;
    private String vin;
    private String serviceEndTime;
    private String color;
    private String giftMaintenanceTimes;
    /**
     * Paired by name with preMaintenDate below, but the two are stored and set separately.
     */
    private String preMaintenDateStr;
    /**
     * Set separately from saleDate; changing one leaves the other unchanged.
     */
    private String saleDateStr;

    /**
     * int, unlike the String vehicleID further down; the two are distinct fields with no link in
     * this class.
     */
    private int entityID;
    private String plateNumber;
    private int brandID;
    private String brandName;
    /**
     * Typed int here, whereas CarModel keeps its vehicleModelID as String, so copying a value
     * between the two beans needs a conversion.
     */
    private int vehicleModelID;
    private String vehicleModelName;
    private String seriesName;
    /**
     * String, while brandID and vehicleModelID above are int.
     */
    private String seriesID;

    private String productDate;
    private String saleDate;
    private String msisdn;
    private String terminalID;
    private String installDate;
    /**
     * Kept alongside installDate with no derivation between them.
     */
    private String installDateStr;
    private String installPersion;
    private String updateTime;
    /**
     * createTime and updateTime are plain strings; no setter here stamps them automatically.
     */
    private String createTime;

    private String depID;
    private String depName;
    private String depAddress;
    private String vehicleID;

    private String groupID;
    /**
     * Stored as text rather than boolean, so callers test its string value.
     */
    private String isOnline;
    /**
     * Starts with a capital letter unlike the other fields; its accessors are still
     * getFirstMsgTime and setFirstMsgTime.
     */
    private String FirstMsgTime;
    private String deviceStatusStr;
    private String serviceCode;
    /**
     * Mileage, count and date fields from here down are String, so comparing mileAge with
     * nextMaintenMileage, for example, needs parsing first.
     */
    private String mileAge;
    private String maintenCount;
    private String preMaintenMileage;
    private String preMaintenDate;
    private String nextMaintenMileage;
    private String nextMaintenDate;
    /**
     * Stored value only; it is not recomputed when the mileage or date fields change.
     */
    private String needMainten;
    private String nextBigMaintenMileage;
    private String from;

    private String isSelf;

    /**
     * star and search_star are separate fields; setting one does not change the other.
     */
    private String star;
    private String search_star;
    private String terminal_status;
    private String memo;
    /**
     * createUserID and updateUserID are set only by their setters; nothing here fills them from
     * another field.
     */
    private String createUserID;
    private String updateUserID;
    private String latestMessageTime;
    private String lastLowerStarReason;

    private String oilSize;

    private String querySub;

    private String engineNumber;
    /**
     * Every is-prefixed field in this class, including isTop, isTopSystem and isContainsChild, is
     * a String flag, not a boolean.
     */
    private String isTop;
    private String isTopSystem;
    private String isContainsChild;
    private String maintenOrderCount;
    private String annualVerificateEndTime;
    private String levelCode;
    private String searchParameter;
    private String isSecond;
    /**
     * Text, so no numeric range or format is enforced on it.
     */
    private String balance;

    private String barcode;

    private String isChild;

    public String getIsChild() {
        return isChild;
    }

    public void setIsChild(String isChild) {
        this.isChild = isChild;
    }

    public String getAnnualVerificateEndTime() {
        return annualVerificateEndTime;
    }
    public void setAnnualVerificateEndTime(String annualVerificateEndTime) {
        this.annualVerificateEndTime = annualVerificateEndTime;
    }
    public String getIsTopSystem() {
        return isTopSystem;
    }
    public void setIsTopSystem(String isTopSystem) {
        this.isTopSystem = isTopSystem;
    }
    public String getLevelCode() {
        return levelCode;
    }
    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    public String getOilSize() {
        return oilSize;
    }

    public void setOilSize(String oilSize) {
        this.oilSize = oilSize;
    }
    public String getCreateUserID() {
        return createUserID;
    }

    public void setCreateUserID(String createUserID) {
        this.createUserID = createUserID;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Returns 0 for an instance whose sex was never set, since the field is a primitive.
     */
    public int getCustomerSex() {
        return customerSex;
    }

    /**
     * Changes only the int code; customerSexString keeps its previous value.
     */
    public void setCustomerSex(int customerSex) {
        this.customerSex = customerSex;
    }

    public String getCustomerBirthdayStr() {
        return customerBirthdayStr;
    }

    public void setCustomerBirthdayStr(String customerBirthdayStr) {
        this.customerBirthdayStr = customerBirthdayStr;
    }

    public String getCustomerUserName() {
        return customerUserName;
    }

    public void setCustomerUserName(String customerUserName) {
        this.customerUserName = customerUserName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerIDNumber() {
        return customerIDNumber;
    }

    public void setCustomerIDNumber(String customerIDNumber) {
        this.customerIDNumber = customerIDNumber;
    }

    public String getCustomerBindedboolean() {
        return customerBindedboolean;
    }

    /**
     * Takes and stores a String despite the name; no boolean conversion happens.
     */
    public void setCustomerBindedboolean(String customerBindedboolean) {
        this.customerBindedboolean = customerBindedboolean;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public int getBrandID() {
        return brandID;
    }

    /**
     * Leaves brandName untouched; keeping the two consistent is up to the caller.
     */
    public void setBrandID(int brandID) {
        this.brandID = brandID;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    /**
     * Returns 0 until set, which cannot be told apart from a model id of 0.
     */
    public int getVehicleModelID() {
        return vehicleModelID;
    }

    /**
     * Accepts any int, including 0 and negatives, without validation.
     */
    public void setVehicleModelID(int vehicleModelID) {
        this.vehicleModelID = vehicleModelID;
    }

    public String getVehicleModelName() {
        return vehicleModelName;
    }

    public void setVehicleModelName(String vehicleModelName) {
        this.vehicleModelName = vehicleModelName;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getSaleDateStr() {
        return saleDateStr;
    }

    /**
     * Stores the text as given and leaves saleDate unchanged.
     */
    public void setSaleDateStr(String saleDateStr) {
        this.saleDateStr = saleDateStr;
    }

    public String getDepName() {
        return depName;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public String getDepAddress() {
        return depAddress;
    }

    public void setDepAddress(String depAddress) {
        this.depAddress = depAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getInstallDateStr() {
        return installDateStr;
    }

    /**
     * Leaves installDate unchanged; the two date fields are set independently.
     */
    public void setInstallDateStr(String installDateStr) {
        this.installDateStr = installDateStr;
    }

    /**
     * Returns 0 for a new instance.
     */
    public int getEntityID() {
        return entityID;
    }

    /**
     * No check is made, so 0, the default, can also be set explicitly.
     */
    public void setEntityID(int entityID) {
        this.entityID = entityID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getCustomerPassword() {
        return customerPassword;
    }

    /**
     * Stores the value as given; matching it against customerConfirmPassword is not done here.
     */
    public void setCustomerPassword(String customerPassword) {
        this.customerPassword = customerPassword;
    }

    public String getCustomerConfirmPassword() {
        return customerConfirmPassword;
    }

    public void setCustomerConfirmPassword(String customerConfirmPassword) {
        this.customerConfirmPassword = customerConfirmPassword;
    }

    public String getCustomerSexString() {
        return customerSexString;
    }

    public void setCustomerSexString(String customerSexString) {
        this.customerSexString = customerSexString;
    }

    public String getCustomerBirthday() {
        return customerBirthday;
    }

    /**
     * Does not update customerBirthdayStr.
     */
    public void setCustomerBirthday(String customerBirthday) {
        this.customerBirthday = customerBirthday;
    }

    public String getCustomerUrgentPhone() {
        return customerUrgentPhone;
    }

    public void setCustomerUrgentPhone(String customerUrgentPhone) {
        this.customerUrgentPhone = customerUrgentPhone;
    }

    public String getSearchParameter() {
        return searchParameter;
    }

    public void setSearchParameter(String searchParameter) {
        this.searchParameter = searchParameter;
    }

    /**
     * Returns the String vehicleID, not entityID; this class never synchronises the two.
     */
    public String getVehicleID() {
        return vehicleID;
    }

    public void setVehicleID(String vehicleID) {
        this.vehicleID = vehicleID;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getSearch_star() {
        return search_star;
    }

    /**
     * Writes search_star only; star is left as it was.
     */
    public void setSearch_star(String search_star) {
        this.search_star = search_star;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCustomerBinded() {
        return customerBinded;
    }

    public void setCustomerBinded(String customerBinded) {
        this.customerBinded = customerBinded;
    }

    public String getCustomerBindedByInt() {
        return customerBindedByInt;
    }

    public void setCustomerBindedByInt(String customerBindedByInt) {
        this.customerBindedByInt = customerBindedByInt;
    }

    public String getTerminal_status() {
        return terminal_status;
    }

    /**
     * Accepts any string or null with no check against a fixed set of states.
     */
    public void setTerminal_status(String terminal_status) {
        this.terminal_status = terminal_status;
    }

    public String getEngineNumber() {
        return engineNumber;
    }

    public void setEngineNumber(String engineNumber) {
        this.engineNumber = engineNumber;
    }

    public String getProductDate() {
        return productDate;
    }

    public void setProductDate(String productDate) {
        this.productDate = productDate;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public void setSaleDate(String saleDate) {
        this.saleDate = saleDate;
    }

    public String getGiftMaintenanceTimes() {
        return giftMaintenanceTimes;
    }

    public void setGiftMaintenanceTimes(String giftMaintenanceTimes) {
        this.giftMaintenanceTimes = giftMaintenanceTimes;
    }

    public String getIsContainsChild() {
        return isContainsChild;
    }

    public void setIsContainsChild(String isContainsChild) {
        this.isContainsChild = isContainsChild;
    }

    public String getMaintenOrderCount() {
        return maintenOrderCount;
    }

    public void setMaintenOrderCount(String maintenOrderCount) {
        this.maintenOrderCount = maintenOrderCount;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSeriesID() {
        return seriesID;
    }

    public void setSeriesID(String seriesID) {
        this.seriesID = seriesID;
    }

    /**
     * Returns the raw text; a value like "12000" must be parsed before arithmetic, and null means
     * it was never set.
     */
    public String getMileAge() {
        return mileAge;
    }

    public void setMileAge(String mileAge) {
        this.mileAge = mileAge;
    }

    public String getMaintenCount() {
        return maintenCount;
    }

    public void setMaintenCount(String maintenCount) {
        this.maintenCount = maintenCount;
    }

    public String getPreMaintenMileage() {
        return preMaintenMileage;
    }

    public void setPreMaintenMileage(String preMaintenMileage) {
        this.preMaintenMileage = preMaintenMileage;
    }

    public String getPreMaintenDate() {
        return preMaintenDate;
    }

    /**
     * Leaves preMaintenDateStr as it was.
     */
    public void setPreMaintenDate(String preMaintenDate) {
        this.preMaintenDate = preMaintenDate;
    }

    public String getPreMaintenDateStr() {
        return preMaintenDateStr;
    }

    public void setPreMaintenDateStr(String preMaintenDateStr) {
        this.preMaintenDateStr = preMaintenDateStr;
    }

    public String getNextMaintenMileage() {
        return nextMaintenMileage;
    }

    /**
     * Does not recompute needMainten or nextMaintenDate.
     */
    public void setNextMaintenMileage(String nextMaintenMileage) {
        this.nextMaintenMileage = nextMaintenMileage;
    }

    public String getNextMaintenDate() {
        return nextMaintenDate;
    }

    public void setNextMaintenDate(String nextMaintenDate) {
        this.nextMaintenDate = nextMaintenDate;
    }

    public String getNeedMainten() {
        return needMainten;
    }

    /**
     * Overwrites the stored flag; nothing else in the record changes with it.
     */
    public void setNeedMainten(String needMainten) {
        this.needMainten = needMainten;
    }

    public String getNextBigMaintenMileage() {
        return nextBigMaintenMileage;
    }

    /**
     * Stored independently of nextMaintenMileage.
     */
    public void setNextBigMaintenMileage(String nextBigMaintenMileage) {
        this.nextBigMaintenMileage = nextBigMaintenMileage;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Reads importExcelFlag, which is declared after this accessor; Java lets methods use fields
     * declared later in the class.
     */
    public String getImportExcelFlag() {
        return importExcelFlag;
    }

    public void setImportExcelFlag(String importExcelFlag) {
        this.importExcelFlag = importExcelFlag;
    }

    /**
     * Declared here among the methods rather than with the other fields; its position does not
     * affect its behaviour.
     */
    private String importExcelFlag;


    public String getTerminalID() {
        return terminalID;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public String getInstallDate() {
        return installDate;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public String getInstallPersion() {
        return installPersion;
    }

    public void setInstallPersion(String installPersion) {
        this.installPersion = installPersion;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getServiceEndTime() {
        return serviceEndTime;
    }

    public void setServiceEndTime(String serviceEndTime) {
        // Stores the text as given; no date format is checked.
        this.serviceEndTime = serviceEndTime;
    }

    public String getLatestMessageTime() {
        return latestMessageTime;
    }

    public void setLatestMessageTime(String latestMessageTime) {
        this.latestMessageTime = latestMessageTime;
    }

    public String getDeviceStatusStr() {
        return deviceStatusStr;
    }

    public void setDeviceStatusStr(String deviceStatusStr) {
        this.deviceStatusStr = deviceStatusStr;
    }

    public String getLastLowerStarReason() {
        return lastLowerStarReason;
    }

    public void setLastLowerStarReason(String lastLowerStarReason) {
        this.lastLowerStarReason = lastLowerStarReason;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    /**
     * Returns text or null, never a boolean, so a null check comes before any string comparison.
     */
    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public String getFirstMsgTime() {
        return FirstMsgTime;
    }

    /**
     * The parameter differs from the field FirstMsgTime only in the case of its first letter, so
     * the unqualified name on the left resolves to the field and no this. prefix is needed.
     */
    public void setFirstMsgTime(String firstMsgTime) {
        FirstMsgTime = firstMsgTime;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * Accepts any text, including null or non-numeric strings.
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getQuerySub() {
        return querySub;
    }

    public void setQuerySub(String querySub) {
        this.querySub = querySub;
    }

    public String getIsTop() {
        return isTop;
    }

    /**
     * Stores the flag as text; no boolean parsing happens.
     */
    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public String getIsSecond() {
        return isSecond;
    }

    public void setIsSecond(String isSecond) {
        this.isSecond = isSecond;
    }

    public String getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(String isSelf) {
        this.isSelf = isSelf;
    }
    public String getDepID() {
        return depID;
    }

    public void setDepID(String depID) {
        // Does not update depName or depAddress.
        this.depID = depID;
    }
    public String getUpdateUserID() {
        return updateUserID;
    }

    public void setUpdateUserID(String updateUserID) {
        this.updateUserID = updateUserID;
    }
    public String getMemo() {
        return memo;
    }

    /**
     * Overwrites memo with the argument, null included, like every other setter in this class.
     */
    public void setMemo(String memo) {
        this.memo = memo;
    }
}
