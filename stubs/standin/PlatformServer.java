/* Stand-in for the telematics platform the app calls at HOST_URL / PLATFORM_HOST_URL
 * (203.0.113.10, ports 80 and 2302): the server that keeps the customers, their cars and the
 * cars' terminals, and commands the terminals. Everything is kept in memory by this object;
 * StandIns registers it for both ports.
 *
 * Seeded demo account (one customer with one bound car, so the car screens have data):
 *   userName (= phone) "13800000000", password "123456", name "演示用户";
 *   car vehicleID 1001, plate "京A00001", terminal IMEI "860000000000001", online, engine off,
 *   doors locked.
 *
 * Replies are {"result":{"resultCode":0|1,"resultMessage":".."}} plus, where the app reads it,
 * "option" (login: customer, totalInfos, department, controlSeries, needUpdate, updateVersion,
 * updateURL; SMS codes: authCode). A refused request gets resultCode 1 and a message.
 * SMS codes are not sent anywhere: the last code "sent" to each phone is kept in authCodes and
 * handed back in option.authCode, as the app expects.
 * The platform's RSA key pair is its own (StandIns points the app's RSA_PUBLIC_KEY at its public
 * half): login checks the plain userName and the password it decrypts from input2. Other
 * RSA-encrypted fields are ignored (screens that encrypt with the app's built-in key send what
 * only the real platform opens). A new password that arrives only encrypted (withEncrypt=1:
 * changePasswordAfterRetrieve here, updateByPhone in AccountEndpoints) leaves the customer's
 * password unknown (null), and the password of the next phoneLogin becomes it.
 * Images it hands out (head icons, brand logos) are small PNGs it makes itself; with needUpdate
 * on, updateURL points at updateFile under the same host. */
package standin;

import static standin.Reply.fail;
import static standin.Reply.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;

public class PlatformServer implements Service {

    public static final String HOST = "203.0.113.10";
    public static final String BASE_URL = "http://" + HOST;
    public static final String DEMO_USER = "13800000000";
    public static final String DEMO_PASSWORD = "123456";

    private static final String HEAD_ICON_PATH = "/upload/headIcon/";
    private static final String UPDATE_PATH = "/download/obdcar.apk";

    /** The platform's own RSA key pair, and its public half as the app takes it (Base64 of X.509). */
    private final KeyPair keys = newKeys();
    public final String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

    /** Login replies ask the app to update (updateVersion, updateURL) when true. */
    public boolean needUpdate;
    public String updateVersion = "9.9.9";
    /** What updateURL serves. */
    public byte[] updateFile = "stand-in update package".getBytes(StandardCharsets.UTF_8);

    /** userName -> customer. */
    public final Map<String, Customer> customers = new LinkedHashMap<String, Customer>();
    /** phone (or userName) -> the last SMS code sent to it. */
    public final Map<String, String> authCodes = new LinkedHashMap<String, String>();
    /** brandID -> brand name. */
    public final Map<Integer, String> brands = new TreeMap<Integer, String>();
    /** More of the platform's endpoints, asked in turn for a path this class does not answer. */
    public final List<Service> extensions = new ArrayList<Service>();
    /** The dealer every customer belongs to. */
    public final Department department = new Department();

    private int nextCustomerID = 1;
    private int nextVehicleID = 1001;
    private final Random random = new Random();

    public static class Customer {
        public int id;
        public String userName;
        /** null: unknown (it came only encrypted); the password of the next phoneLogin becomes it. */
        public String password;
        public String name = "";
        public String phone;
        /** 1 male, 2 female, 0 not set. */
        public int sex;
        /** yyyy-MM-dd or null. */
        public String birthday;
        public String email;
        public String address;
        public String idNumber;
        /** Driving licence dates (yyyy-MM-dd or null), from the driver-info form. */
        public String annualVerificateTime;
        public String annualVerificateEndTime;
        public byte[] headIcon;
        /** Set by login: the phone it logged in from. */
        public String phoneID;
        public String phoneToken;
        public String phoneType;
        public String version;
        public String conditionCode;
        public boolean loggedIn;
        /** Base of the serial numbers the app gives its control commands. */
        public int controlSeries;
        public final List<Car> cars = new ArrayList<Car>();
    }

    public static class Car {
        public int vehicleID;
        public String plateNumber;
        public int brandID;
        public int vehicleModelID;
        public String vehicleModelName;
        public String seriesName;
        /** Terminal IMEI (serialNumber in the app's beans). */
        public String imei;
        public int terminalID;
        /** SIM number of the terminal (SMS commands go there). */
        public String msisdn;
        public String barcode;
        public float balance;
        public String vin;
        public String engineNumber;
        public String color;
        /** Engine displacement, in engineEmissionsUnit. */
        public float engineEmissions;
        public String engineEmissionsUnit = "L";
        public float nextMaintenMileage;
        public long preMaintenMileage;
        /** 0 not hidden, 1/2 hidden (by this phone / by another). */
        public int tripHidden;
        public int openObd;
        /** Terminal abilities: tag (0x0501.. network control, 0x0601.. SMS control) -> value ("1" = allowed). */
        public final Map<Integer, String> abilities = new TreeMap<Integer, String>();
        public final Status status = new Status();
    }

    /** Latest terminal status; field names are the JSON keys of the app's VehicleStatusInfo. */
    public static class Status {
        public float lng;
        public float lat;
        public float speed;
        public float mileAge;
        /** UTC, yyyy-MM-dd HH:mm:ss. */
        public String gpsTime;
        public int direction;
        public int signalStrength;
        public int defence;
        public int ACC;
        public int busyStatus;
        /** 1 online, 2 offline. */
        public int isOnline;
        public int hasNotConfirmAlarm;
        public String latestMessageTime;
        public int door;
        public int windowLF;
        public int windowRF;
        public int windowLB;
        public int windowRB;
        public int windowSky;
        public int lightBig;
        public int lightSmall;
        public float temp;
        public int gpsStatus;
        public int electricityStatus;
        public float oilLeft;
        public int oilStatus;
        public int tempStatus;
        public float electricity;
        public int sleepStatus;
        /** 0 unknown, 1 running, 2 off. */
        public int engineStatus;
        public int startNumber;
        public float oil;
        public float oilSize;
        /** 0 unknown, 1 locked, 2 unlocked. */
        public int doorLock;
        public int tirePressure;
        public int trunkDoorLock;
        public int trunkDoor;
        public int doorLF;
        public int doorRF;
        public int doorLB;
        public int doorRB;
        public String deviceStatusRefreshTime;
    }

    /** The dealer (4S shop); field names are the JSON keys of the app's Department. */
    public static class Department {
        public int entityID;
        public int depID;
        public String name;
        public String phone;
        public String serverPhone;
        public String assistPhone;
        public String notifyDangerPhone;
        public String contractPerson;
        public String address;
        public float lat;
        public float lng;
        public int brandID;
        public String brandName;
        public String levelCode;
    }

    public PlatformServer() {
        brands.put(1, "示例品牌");

        department.entityID = 1;
        department.depID = 1;
        department.name = "演示4S店";
        department.phone = "010-00000000";
        department.serverPhone = "400-000-0000";
        department.assistPhone = "010-00000001";
        department.notifyDangerPhone = "010-00000002";
        department.contractPerson = "王经理";
        department.address = "示例路1号";
        department.lat = 39.91f;
        department.lng = 116.40f;
        department.brandID = 1;
        department.brandName = brands.get(1);
        department.levelCode = "0001";

        Customer demo = addCustomer(DEMO_USER, DEMO_PASSWORD);
        demo.name = "演示用户";
        demo.sex = 1;
        demo.birthday = "1985-06-15";
        demo.email = "demo@example.com";
        demo.address = "示例路2号";

        Car car = new Car();
        car.vehicleID = nextVehicleID++;
        car.plateNumber = "京A00001";
        car.brandID = 1;
        car.vehicleModelID = 101;
        car.vehicleModelName = "示例车型 1.6L 自动";
        car.seriesName = "示例车系";
        car.imei = "860000000000001";
        car.terminalID = 2001;
        car.msisdn = "14500000001";
        car.barcode = "SN2001000001";
        car.balance = 50.0f;
        car.vin = "LDEMO000000000001";
        car.engineNumber = "E0000001";
        car.color = "白色";
        car.engineEmissions = 1.6f;
        car.nextMaintenMileage = 15000f;
        car.preMaintenMileage = 10000L;
        car.openObd = 1;
        for (int tag = 0x0501; tag <= 0x050C; tag++) {
            car.abilities.put(tag, "1");
        }
        Status s = car.status;
        s.isOnline = 1;
        s.lat = 39.909f;
        s.lng = 116.397f;
        s.mileAge = 12345.6f;
        s.direction = 90;
        s.signalStrength = 4;
        s.defence = 1;
        s.ACC = 2;
        s.engineStatus = 2;
        s.doorLock = 1;
        s.door = 2;
        s.doorLF = s.doorRF = s.doorLB = s.doorRB = 2;
        s.windowLF = s.windowRF = s.windowLB = s.windowRB = s.windowSky = 2;
        s.lightBig = s.lightSmall = 2;
        s.trunkDoor = 2;
        s.trunkDoorLock = 1;
        s.electricityStatus = 1;
        s.electricity = 12.6f;
        s.gpsStatus = 1;
        s.startNumber = 8;
        s.temp = 25.5f;
        s.tempStatus = 1;
        s.oilStatus = 1;
        s.sleepStatus = 1;
        String now = utcNow();
        s.gpsTime = now;
        s.latestMessageTime = now;
        s.deviceStatusRefreshTime = now;
        demo.cars.add(car);
    }

    /** Adds a customer without a car (user name = phone). */
    public synchronized Customer addCustomer(String phone, String password) {
        Customer c = new Customer();
        c.id = nextCustomerID++;
        c.userName = phone;
        c.phone = phone;
        c.password = password;
        c.headIcon = png(64, 0x3F7FBF);
        customers.put(phone, c);
        return c;
    }

    public synchronized Customer customer(String userName) {
        return customers.get(userName);
    }

    @Override
    public synchronized Reply handle(Request r) throws Exception {
        String path = r.path;
        if ("/basic/customer/phoneLogin".equals(path)) {
            return phoneLogin(r);
        } else if ("/provider/testProvide/sendAuthCode".equals(path)) {
            return sendAuthCode(r);
        } else if ("/basic/customer/registerCustomer".equals(path)) {
            return registerCustomer(r);
        } else if ("/provider/testProvide/sendBingdingAuthCode".equals(path)) {
            return sendBindingAuthCode(r);
        } else if ("/basic/customer/changePasswordAfterRetrieve".equals(path)) {
            return changePasswordAfterRetrieve(r);
        } else if ("/basic/customer/phoneLogout".equals(path)) {
            return phoneLogout(r);
        } else if ("/basic/brand/getImage".equals(path)) {
            return brandImage(r);
        } else if (path.startsWith(HEAD_ICON_PATH)) {
            return headIcon(path.substring(HEAD_ICON_PATH.length()));
        } else if (UPDATE_PATH.equals(path)) {
            return Reply.bytes("application/vnd.android.package-archive", updateFile);
        }
        for (Service extension : extensions) {
            Reply reply = extension.handle(r);
            if (reply != null) {
                return reply;
            }
        }
        return null;
    }

    private static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of an RSA field encrypted with publicKey; null when it is missing or made with another key. */
    private String decrypt(String field) {
        if (field == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(field)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- endpoints

    private Reply phoneLogin(Request r) {
        Customer c = customers.get(r.param("userName"));
        String passWord = decrypt(r.param("input2"));
        if (c == null || passWord == null || passWord.isEmpty()
                || (c.password != null && !c.password.equals(passWord))) {
            return fail("用户名或密码错误");
        }
        c.password = passWord;
        c.phoneID = r.param("phoneID");
        c.phoneToken = r.param("phoneToken");
        c.phoneType = r.param("phoneType");
        c.version = r.param("version");
        c.conditionCode = r.param("conditionCode");
        c.loggedIn = true;

        JSONObject option = new JSONObject(true);
        option.put("customer", customerJson(c));
        JSONArray totalInfos = new JSONArray();
        for (Car car : c.cars) {
            JSONObject total = new JSONObject(true);
            total.put("vehicleBasicInfo", basicInfoJson(c, car));
            total.put("vehicleStatusInfo", JSON.toJSON(car.status));
            totalInfos.add(total);
        }
        option.put("totalInfos", totalInfos);
        option.put("department", JSON.toJSON(department));
        option.put("controlSeries", c.controlSeries);
        option.put("needUpdate", needUpdate);
        if (needUpdate) {
            option.put("updateVersion", updateVersion);
            option.put("updateURL", BASE_URL + UPDATE_PATH);
        }
        return ok(option);
    }

    /** fromRegist "1": registration, the phone must be new; "0": a phone change, any phone. */
    private Reply sendAuthCode(Request r) {
        String phone = r.param("phone");
        if (phone == null || phone.isEmpty()) {
            return fail("手机号码不能为空");
        }
        if ("1".equals(r.param("fromRegist")) && customers.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        return ok(authCodeOption(phone));
    }

    private Reply sendBindingAuthCode(Request r) {
        String userName = r.param("userName");
        if (userName == null || !customers.containsKey(userName)) {
            return fail("用户不存在");
        }
        return ok(authCodeOption(userName));
    }

    private Reply registerCustomer(Request r) {
        String userName = r.param("customerUserName");
        String phone = r.param("customerPhone");
        String password = r.param("customerPassword");
        if (userName == null || userName.isEmpty()) {
            return fail("手机号码不能为空");
        }
        if (customers.containsKey(userName)) {
            return fail("该手机号已注册");
        }
        String sent = authCodes.get(phone);
        if (sent == null || !sent.equals(r.param("authcode"))) {
            return fail("验证码错误");
        }
        if (password == null || password.isEmpty()) {
            return fail("密码不能为空");
        }
        if (!password.equals(r.param("customerConfirmPassword"))) {
            return fail("两次密码不一致");
        }
        Customer c = addCustomer(userName, password);
        c.phone = phone;
        authCodes.remove(phone);
        return ok(null);
    }

    private Reply changePasswordAfterRetrieve(Request r) {
        String userName = r.param("userName");
        Customer c = userName == null ? null : customers.get(userName);
        if (c == null) {
            return fail("用户不存在");
        }
        String sent = authCodes.get(userName);
        if (sent == null || !sent.equals(r.param("authCode"))) {
            return fail("验证码错误");
        }
        String password = r.param("password");
        if (password == null || password.isEmpty()) {
            return fail("密码不能为空");
        }
        c.password = "1".equals(r.param("withEncrypt")) ? null : password;
        authCodes.remove(userName);
        return ok(null);
    }

    /** The phone is known by the push token it logged in with (sent back as phoneID). */
    private Reply phoneLogout(Request r) {
        String token = r.param("phoneID");
        for (Customer c : customers.values()) {
            if (c.loggedIn && token != null && token.equals(c.phoneToken)) {
                c.loggedIn = false;
                return ok(null);
            }
        }
        return fail("用户未登录");
    }

    /** entityID = brandID; the type (1 = logo) makes no difference here. */
    private Reply brandImage(Request r) {
        int brandID;
        try {
            brandID = Integer.parseInt(r.param("entityID"));
        } catch (NumberFormatException e) {
            return null;
        }
        if (!brands.containsKey(brandID)) {
            return null;
        }
        return Reply.bytes("image/png", png(64, (brandID * 0x9E3779B1) & 0xFFFFFF));
    }

    /** "<customerID>.png" */
    private Reply headIcon(String file) {
        for (Customer c : customers.values()) {
            if ((c.id + ".png").equals(file) && c.headIcon != null) {
                return Reply.bytes("image/png", c.headIcon);
            }
        }
        return null;
    }

    // ---- JSON

    private JSONObject authCodeOption(String phone) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        authCodes.put(phone, code);
        JSONObject option = new JSONObject(true);
        option.put("authCode", code);
        return option;
    }

    private static Reply ok(JSONObject option) {
        JSONObject reply = new JSONObject(true);
        reply.put("result", result(0, "操作成功"));
        if (option != null) {
            reply.put("option", option);
        }
        return Reply.json(reply);
    }


    /** Keys are the property names of the app's Customer bean. */
    private JSONObject customerJson(Customer c) {
        JSONObject j = new JSONObject(true);
        j.put("entityID", c.id);
        j.put("customerID", c.id);
        j.put("name", c.name);
        j.put("customerUserName", c.userName);
        j.put("customerPhone", c.phone);
        j.put("customerSex", c.sex);
        j.put("customerSexStr", c.sex == 1 ? "男" : c.sex == 2 ? "女" : "");
        j.put("customerBirthday", c.birthday);
        j.put("customerBirthdayStr", c.birthday);
        j.put("customerEmail", c.email);
        j.put("customerAddress", c.address);
        j.put("customerIDNumber", c.idNumber);
        j.put("annualVerificateTimeStr", c.annualVerificateTime);
        j.put("annualVerificateEndTimeStr", c.annualVerificateEndTime);
        j.put("customerType", 1);
        j.put("headIcon", BASE_URL + HEAD_ICON_PATH + c.id + ".png");
        j.put("phoneID", c.phoneID);
        j.put("phoneToken", c.phoneToken);
        j.put("phoneType", c.phoneType);
        j.put("version", c.version);
        j.put("conditionCode", c.conditionCode);
        j.put("customerBinded", !c.cars.isEmpty());
        if (!c.cars.isEmpty()) {
            j.put("brandID", c.cars.get(0).brandID);
            j.put("vehicleModelID", c.cars.get(0).vehicleModelID);
        }
        j.put("depID", department.depID);
        j.put("depName", department.name);
        j.put("levelCode", department.levelCode);
        JSONArray cars = new JSONArray();
        for (Car car : c.cars) {
            cars.add(carJson(c, car));
        }
        j.put("cars", cars);
        return j;
    }

    /** Keys are the property names of the app's Car bean (mostly text there). */
    private JSONObject carJson(Customer c, Car car) {
        JSONObject j = new JSONObject(true);
        j.put("entityID", car.vehicleID);
        j.put("vehicleID", String.valueOf(car.vehicleID));
        j.put("name", car.plateNumber);
        j.put("plateNumber", car.plateNumber);
        j.put("brandID", car.brandID);
        j.put("brandName", brands.get(car.brandID));
        j.put("vehicleModelID", car.vehicleModelID);
        j.put("vehicleModelName", car.vehicleModelName);
        j.put("seriesName", car.seriesName);
        j.put("serialNumber", car.imei);
        j.put("terminalID", String.valueOf(car.terminalID));
        j.put("msisdn", car.msisdn);
        j.put("barcode", car.barcode);
        j.put("balance", String.valueOf(car.balance));
        j.put("vin", car.vin);
        j.put("engineNumber", car.engineNumber);
        j.put("color", car.color);
        j.put("mileAge", String.valueOf(car.status.mileAge));
        j.put("isOnline", String.valueOf(car.status.isOnline));
        j.put("customerID", String.valueOf(c.id));
        j.put("customerName", c.name);
        j.put("customerUserName", c.userName);
        j.put("customerPhone", c.phone);
        j.put("depID", String.valueOf(department.depID));
        j.put("depName", department.name);
        return j;
    }

    /** Keys are the field names of the app's VehicleBasicInfo. */
    private JSONObject basicInfoJson(Customer c, Car car) {
        JSONObject j = new JSONObject(true);
        j.put("vehicleID", car.vehicleID);
        j.put("plateNumber", car.plateNumber);
        j.put("vehicleModelID", car.vehicleModelID);
        j.put("vehicleModelName", car.vehicleModelName);
        j.put("brandID", car.brandID);
        j.put("brandName", brands.get(car.brandID));
        j.put("serialNumber", car.imei);
        j.put("terminalID", car.terminalID);
        j.put("msisdn", car.msisdn);
        j.put("barcode", car.barcode);
        j.put("balance", car.balance);
        j.put("vin", car.vin);
        j.put("engineNumber", car.engineNumber);
        j.put("color", car.color);
        j.put("engineEmissions", car.engineEmissions);
        j.put("engineEmissionsUnit", car.engineEmissionsUnit);
        j.put("customerID", c.id);
        j.put("customerName", c.name);
        j.put("customerPhone", c.phone);
        j.put("nextMaintenMileage", car.nextMaintenMileage);
        j.put("preMaintenMileage", car.preMaintenMileage);
        j.put("tripHidden", car.tripHidden);
        j.put("openObd", car.openObd);
        JSONArray abilities = new JSONArray();
        for (Map.Entry<Integer, String> e : car.abilities.entrySet()) {
            JSONObject a = new JSONObject(true);
            a.put("tag", e.getKey());
            a.put("value", e.getValue());
            abilities.add(a);
        }
        j.put("abilities", abilities);
        j.put("hasOBDModule", true);
        j.put("hasControlModule", true);
        return j;
    }

    private static String utcNow() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    // ---- images

    /** A size x size PNG of one colour (0xRRGGBB). */
    public static byte[] png(int size, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < size; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16 & 0xFF);
                    z.write(rgb >> 8 & 0xFF);
                    z.write(rgb & 0xFF);
                }
            }
            z.close();

            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter set, no interlace

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(d, "IHDR", header.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
