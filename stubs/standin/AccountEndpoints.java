/* Stand-in for the telematics platform's account endpoints (profile, avatar, terminal binding, car models, insurance, alert switches, consultants, driver file), a part of PlatformServer: it answers the paths PlatformServer hands on to it,
 * from the platform's in-memory state.
 *
 * The caller is the customer logged in from the phone that sends the request (conditionCode = the phone's IMEI, kept
 * by phoneLogin); the encrypted input1/input2 cannot be read here. When several customers are logged in from the
 * same phone, the one named by a plain customerUserName wins, else the last one. Car endpoints find the car by its
 * vehicleID among those customers' cars.
 * updateByPhone changes the customer's fields, including user name and phone (a new phone re-keys the customer);
 * the password it carries comes only RSA-encrypted (every profile edit resends it), so it leaves the customer's
 * password unknown and the password of the next login becomes it (see PlatformServer).
 * updateDriverFile keeps the driving-licence dates on the customer; the login reply hands them back.
 * Kept here: the car model catalogue (brands in PlatformServer.brands, series and models here), insurance companies
 * and each car's insurance, alert switches and chosen consultants, and the consultants (account managers) of the
 * dealer. */
package standin;

import static standin.Reply.fail;
import static standin.Reply.ok;
import static standin.Reply.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Routes each request by its path. The car-model catalogue, the insurance-company list and
 * consultant icons are answered without a caller, and handle returns null for any path it does not
 * serve. For the customer and car paths it first gathers the logged-in callers and fails when
 * there are none, then hands off to a helper that changes the shared PlatformServer records or
 * this class's own maps. Numeric parameters go through number, which gives null when a value is
 * missing or is not an integer, so a bad id ends in a fail reply. A newly bound car gets ids one
 * above the highest already in use, so they are never below 1001 for the vehicle and 2001 for the
 * terminal.
 */
public class AccountEndpoints implements Service {

    private static final String MANAGER_ICON_PATH = "/upload/managerIcon/";
    /** Alert message types with a switch. */
    public static final int[] SWITCH_TYPES = {3, 4, 6, 7, 8, 9, 10};

    public static class Model {
        public int vehicleModelID;
        public int brandID;
        public String seriesName;
        public String vehicleName;
    }

    public static class InsuranceCompany {
        public int insuranceCompanyID;
        public String name;
        public String customerServicePhone;
    }

    /** Field names are the JSON keys of the app's InsuranceInfo. */
    public static class Insurance {
        public int insuranceCompanyID;
        public String insuranceCompanyName;
        public String customerServicePhone;
        public String insuranceNo;
        /** yyyy-MM-dd */
        public String effectTimeStr;
        public String endTimeStr;
    }

    /** A consultant of the dealer; field names are the JSON keys of the app's CustomerManager. */
    public static class Manager {
        public int userID;
        /** 1 sales, 2 after-sales, 3 service. */
        public int type;
        public String nickName;
        public String phone;
        public String signature;
    }

    private final PlatformServer platform;

    /** vehicleModelID -> model, in catalogue order. */
    public final Map<Integer, Model> models = new LinkedHashMap<Integer, Model>();
    public final List<InsuranceCompany> insuranceCompanies = new ArrayList<InsuranceCompany>();
    /** vehicleID -> its insurance. */
    public final Map<Integer, Insurance> insurances = new TreeMap<Integer, Insurance>();
    public final List<Manager> managers = new ArrayList<Manager>();
    /** customer id -> (consultant type -> the chosen consultant's userID). */
    public final Map<Integer, Map<Integer, Integer>> chosenManagers = new TreeMap<Integer, Map<Integer, Integer>>();
    /** customer id -> (msgType -> on). Types not set are on. */
    public final Map<Integer, Map<Integer, Boolean>> switches = new TreeMap<Integer, Map<Integer, Boolean>>();

    public AccountEndpoints(PlatformServer platform) {
        this.platform = platform;

        // brand 1 and model 101 are the demo car's
        platform.brands.put(2, "安行汽车");
        platform.brands.put(3, "北辰汽车");
        platform.brands.put(4, "驰远汽车");
        addModel(101, 1, "示例车系", "示例车型 1.6L 自动");
        addModel(102, 1, "示例车系", "示例车型 1.6L 手动");
        addModel(103, 1, "示例SUV", "示例SUV 2.0T 四驱");
        addModel(201, 2, "安行轿车", "安行轿车 1.5L 舒适型");
        addModel(202, 2, "安行轿车", "安行轿车 1.5L 豪华型");
        addModel(301, 3, "北辰MPV", "北辰MPV 2.0L 七座");
        addModel(401, 4, "驰远越野", "驰远越野 2.4L 手动");

        addInsuranceCompany(1, "示例财产保险", "95500");
        addInsuranceCompany(2, "安心保险", "95511");
        addInsuranceCompany(3, "平安无忧保险", "95512");

        Insurance demo = new Insurance();
        demo.insuranceCompanyID = 1;
        demo.insuranceCompanyName = "示例财产保险";
        demo.customerServicePhone = "95500";
        demo.insuranceNo = "PDAA2026000001";
        demo.effectTimeStr = "2026-01-01";
        demo.endTimeStr = "2027-01-01";
        insurances.put(1001, demo);

        addManager(11, 1, "李顾问", "13900000011", "用心服务每一位车主");
        addManager(12, 1, "赵顾问", "13900000012", "买车找我");
        addManager(21, 2, "钱顾问", "13900000021", "售后无忧");
        addManager(31, 3, "孙顾问", "13900000031", "保养维修请联系我");
        addManager(32, 3, "周顾问", "13900000032", "全天候服务");
    }

    private void addModel(int id, int brandID, String series, String name) {
        Model m = new Model();
        m.vehicleModelID = id;
        m.brandID = brandID;
        m.seriesName = series;
        m.vehicleName = name;
        models.put(id, m);
    }

    private void addInsuranceCompany(int id, String name, String phone) {
        InsuranceCompany c = new InsuranceCompany();
        c.insuranceCompanyID = id;
        c.name = name;
        c.customerServicePhone = phone;
        insuranceCompanies.add(c);
    }

    private void addManager(int userID, int type, String nickName, String phone, String signature) {
        Manager m = new Manager();
        m.userID = userID;
        m.type = type;
        m.nickName = nickName;
        m.phone = phone;
        m.signature = signature;
        managers.add(m);
    }

    @Override
    public Reply handle(Request r) throws Exception {
        String path = r.path;
        if (path.startsWith(MANAGER_ICON_PATH)) {
            return managerIcon(path.substring(MANAGER_ICON_PATH.length()));
        } else if ("/basic/car/toAdd".equals(path)) {
            return brands();
        } else if ("/basic/vehicleModel/getSeriesModelTreeList".equals(path)) {
            return seriesModelTree(r);
        } else if ("/basic/insuranceCompany/queryAll".equals(path)) {
            return insuranceCompanies();
        }
        String[] customerPaths = {"/basic/customer/saveHeadIcon", "/basic/customer/updateByPhone",
                "/basic/customer/bindTerminal", "/basic/customer/updateDriverFile", "/basic/accountManager/query",
                "/basic/accountManager/set", "/msg/messageSwitch/get", "/msg/messageSwitch/set",
                "/basic/car/changeDevice", "/basic/vehicleInsurance/detail", "/basic/vehicleInsurance/update",
                "/basic/car/hideTrip", "/basic/car/updateSyncObd"};
        boolean known = false;
        for (String p : customerPaths) {
            known |= p.equals(path);
        }
        if (!known) {
            return null;
        }
        List<PlatformServer.Customer> callers = callers(r);
        if (callers.isEmpty()) {
            return fail("用户未登录");
        }
        PlatformServer.Customer c = pick(callers, r.param("customerUserName"));
        if ("/basic/customer/saveHeadIcon".equals(path)) {
            return saveHeadIcon(r, c);
        } else if ("/basic/customer/updateByPhone".equals(path)) {
            return updateCustomer(r, c);
        } else if ("/basic/customer/bindTerminal".equals(path)) {
            return bindTerminal(r, c);
        } else if ("/basic/customer/updateDriverFile".equals(path)) {
            return updateDriverFile(r, c);
        } else if ("/basic/accountManager/query".equals(path)) {
            return queryManagers(r);
        } else if ("/basic/accountManager/set".equals(path)) {
            return setManager(r, c);
        } else if ("/msg/messageSwitch/get".equals(path)) {
            return getSwitches(c);
        } else if ("/msg/messageSwitch/set".equals(path)) {
            return setSwitch(r, c);
        }
        // the car endpoints: the car is named by vehicleID
        if ("/basic/car/changeDevice".equals(path)) {
            return changeDevice(r, callers);
        }
        PlatformServer.Car car = car(callers, r.param("vehicleID"));
        if (car == null) {
            return fail("车辆不存在");
        }
        if ("/basic/vehicleInsurance/detail".equals(path)) {
            return ok("entity", insurances.containsKey(car.vehicleID) ? insuranceJson(insurances.get(car.vehicleID)) : null);
        } else if ("/basic/vehicleInsurance/update".equals(path)) {
            return updateInsurance(r, car);
        } else if ("/basic/car/hideTrip".equals(path)) {
            Integer hidden = number(r.param("isHidden"));
            if (hidden == null) {
                return fail("参数错误");
            }
            car.tripHidden = hidden;
            return ok(null, null);
        } else {
            Integer open = number(r.param("openObd"));
            if (open == null) {
                return fail("参数错误");
            }
            car.openObd = open;
            return ok(null, null);
        }
    }

    // ---- who is asking

    /** The customers logged in from the phone of the request. */
    private List<PlatformServer.Customer> callers(Request r) {
        List<PlatformServer.Customer> list = new ArrayList<PlatformServer.Customer>();
        String phone = r.param("conditionCode");
        for (PlatformServer.Customer c : platform.customers.values()) {
            if (c.loggedIn && phone != null && phone.equals(c.conditionCode)) {
                list.add(c);
            }
        }
        return list;
    }

    private static PlatformServer.Customer pick(List<PlatformServer.Customer> callers, String userName) {
        for (PlatformServer.Customer c : callers) {
            if (c.userName.equals(userName)) {
                return c;
            }
        }
        return callers.get(callers.size() - 1);
    }

    private static PlatformServer.Car car(List<PlatformServer.Customer> callers, String vehicleID) {
        Integer id = number(vehicleID);
        for (PlatformServer.Customer c : callers) {
            for (PlatformServer.Car car : c.cars) {
                if (id != null && car.vehicleID == id) {
                    return car;
                }
            }
        }
        return null;
    }

    // ---- customer

    private Reply saveHeadIcon(Request r, PlatformServer.Customer c) {
        byte[] icon = r.files.get("headIcon");
        if (icon == null || icon.length == 0) {
            return fail("请选择头像");
        }
        c.headIcon = icon;
        return ok(null, null);
    }

    private Reply updateCustomer(Request r, PlatformServer.Customer c) {
        String userName = r.param("customerUserName");
        if (userName == null || userName.isEmpty()) {
            return fail("用户名不能为空");
        }
        if (!userName.equals(c.userName) && platform.customers.containsKey(userName)) {
            return fail("该手机号已注册");
        }
        Integer sex = number(r.param("customerSex"));
        c.name = value(r.param("name"));
        c.sex = sex == null ? 0 : sex;
        c.birthday = blankToNull(r.param("customerBirthday"));
        c.email = blankToNull(r.param("customerEmail"));
        c.address = blankToNull(r.param("customerAddress"));
        c.idNumber = blankToNull(r.param("customerIDNumber"));
        String phone = r.param("customerPhone");
        c.phone = phone == null || phone.isEmpty() ? userName : phone;
        if (!userName.equals(c.userName)) {
            platform.customers.remove(c.userName);
            c.userName = userName;
            platform.customers.put(userName, c);
        }
        String password = r.param("customerPassword");
        if (password != null && !password.isEmpty()) {
            c.password = "1".equals(r.param("withEncrypt")) ? null : password;
        }
        return ok(null, null);
    }

    private Reply updateDriverFile(Request r, PlatformServer.Customer c) {
        c.idNumber = blankToNull(r.param("customerIDNumber"));
        c.annualVerificateTime = blankToNull(r.param("annualVerificateTime"));
        c.annualVerificateEndTime = blankToNull(r.param("annualVerificateEndTime"));
        return ok(null, null);
    }

    // ---- terminal and car models

    private Reply brands() {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, String> b : platform.brands.entrySet()) {
            JSONObject j = new JSONObject(true);
            j.put("entityID", String.valueOf(b.getKey()));
            j.put("name", b.getValue());
            j.put("logoUrl", "/basic/brand/getImage?entityID=" + b.getKey() + "&type=1");
            list.add(j);
        }
        JSONObject entity = new JSONObject(true);
        entity.put("brands", list);
        return ok("entity", entity);
    }

    /** The brand's series in catalogue order, each with its models. */
    private Reply seriesModelTree(Request r) {
        Integer brandID = number(r.param("brandID"));
        if (brandID == null || !platform.brands.containsKey(brandID)) {
            return fail("品牌不存在");
        }
        Map<String, JSONArray> series = new LinkedHashMap<String, JSONArray>();
        for (Model m : models.values()) {
            if (m.brandID != brandID) {
                continue;
            }
            if (!series.containsKey(m.seriesName)) {
                series.put(m.seriesName, new JSONArray());
            }
            JSONObject j = new JSONObject(true);
            j.put("vehicleModelID", String.valueOf(m.vehicleModelID));
            j.put("vehicleName", m.vehicleName);
            series.get(m.seriesName).add(j);
        }
        JSONArray entity = new JSONArray();
        for (Map.Entry<String, JSONArray> s : series.entrySet()) {
            JSONObject j = new JSONObject(true);
            j.put("seriesName", s.getKey());
            j.put("vehicleModelVOs", s.getValue());
            entity.add(j);
        }
        return ok("entity", entity);
    }

    /** A new car of the given model with the terminal; the terminal must not be bound to another car. */
    private Reply bindTerminal(Request r, PlatformServer.Customer c) {
        String imei = r.param("imei");
        if (imei == null || imei.isEmpty()) {
            return fail("请输入设备号");
        }
        Integer modelID = number(r.param("vehicleModelID"));
        Model model = modelID == null ? null : models.get(modelID);
        if (model == null) {
            return fail("车型不存在");
        }
        if (carWithTerminal(imei) != null) {
            return fail("该终端已被绑定");
        }
        int vehicleID = 1000;
        int terminalID = 2000;
        for (PlatformServer.Customer other : platform.customers.values()) {
            for (PlatformServer.Car car : other.cars) {
                vehicleID = Math.max(vehicleID, car.vehicleID);
                terminalID = Math.max(terminalID, car.terminalID);
            }
        }
        PlatformServer.Car car = new PlatformServer.Car();
        car.vehicleID = vehicleID + 1;
        car.terminalID = terminalID + 1;
        car.plateNumber = "";
        car.brandID = model.brandID;
        car.vehicleModelID = model.vehicleModelID;
        car.vehicleModelName = model.vehicleName;
        car.seriesName = model.seriesName;
        car.imei = imei;
        car.barcode = imei;
        car.msisdn = "";
        car.openObd = 1;
        car.status.isOnline = 2;
        c.cars.add(car);
        return ok(null, null);
    }

    /**
     * Puts the terminal into the caller's car. The app sends its model id under "vehicleID", so a car whose model has
     * that id is taken when no car has it as vehicleID.
     */
    private Reply changeDevice(Request r, List<PlatformServer.Customer> callers) {
        String imei = r.param("imei");
        if (imei == null || imei.isEmpty()) {
            return fail("请输入设备号");
        }
        PlatformServer.Car car = car(callers, r.param("vehicleID"));
        Integer id = number(r.param("vehicleID"));
        for (PlatformServer.Customer c : callers) {
            for (PlatformServer.Car each : c.cars) {
                if (car == null && id != null && each.vehicleModelID == id) {
                    car = each;
                }
            }
        }
        if (car == null) {
            return fail("车辆不存在");
        }
        PlatformServer.Car holder = carWithTerminal(imei);
        if (holder != null && holder != car) {
            return fail("该终端已被绑定");
        }
        car.imei = imei;
        car.barcode = imei;
        return ok(null, null);
    }

    private PlatformServer.Car carWithTerminal(String imei) {
        for (PlatformServer.Customer c : platform.customers.values()) {
            for (PlatformServer.Car car : c.cars) {
                if (imei.equals(car.imei)) {
                    return car;
                }
            }
        }
        return null;
    }

    // ---- insurance

    private Reply insuranceCompanies() {
        JSONArray list = new JSONArray();
        for (InsuranceCompany c : insuranceCompanies) {
            JSONObject j = new JSONObject(true);
            j.put("insuranceCompanyID", c.insuranceCompanyID);
            j.put("name", c.name);
            j.put("customerServicePhone", c.customerServicePhone);
            list.add(j);
        }
        return ok("entity", list);
    }

    private Reply updateInsurance(Request r, PlatformServer.Car car) {
        Integer companyID = number(r.param("insuranceCompanyID"));
        Insurance i = new Insurance();
        i.insuranceCompanyID = companyID == null ? 0 : companyID;
        i.insuranceCompanyName = value(r.param("insuranceCompanyName"));
        i.customerServicePhone = value(r.param("customerServicePhone"));
        i.insuranceNo = value(r.param("insuranceNo"));
        i.effectTimeStr = value(r.param("effectTime"));
        i.endTimeStr = value(r.param("endTime"));
        insurances.put(car.vehicleID, i);
        return ok(null, null);
    }

    private static JSONObject insuranceJson(Insurance i) {
        JSONObject j = new JSONObject(true);
        j.put("insuranceCompanyID", i.insuranceCompanyID);
        j.put("insuranceCompanyName", i.insuranceCompanyName);
        j.put("customerServicePhone", i.customerServicePhone);
        j.put("insuranceNo", i.insuranceNo);
        j.put("effectTimeStr", i.effectTimeStr);
        j.put("endTimeStr", i.endTimeStr);
        return j;
    }

    // ---- consultants

    /** The consultants of one type ("1", "2", "3"); all of them without a type. */
    private Reply queryManagers(Request r) {
        Integer type = number(r.param("type"));
        JSONArray list = new JSONArray();
        for (Manager m : managers) {
            if (type == null || m.type == type) {
                list.add(managerJson(m));
            }
        }
        return ok("entity", list);
    }

    private Reply setManager(Request r, PlatformServer.Customer c) {
        Integer userID = number(r.param("userID"));
        Integer type = number(r.param("type"));
        Manager chosen = null;
        for (Manager m : managers) {
            if (userID != null && m.userID == userID && type != null && m.type == type) {
                chosen = m;
            }
        }
        if (chosen == null) {
            return fail("顾问不存在");
        }
        if (!chosenManagers.containsKey(c.id)) {
            chosenManagers.put(c.id, new TreeMap<Integer, Integer>());
        }
        chosenManagers.get(c.id).put(chosen.type, chosen.userID);
        return ok(null, null);
    }

    /** Keys are the property names of the app's CustomerManager; headIcon is a full URL. */
    public static JSONObject managerJson(Manager m) {
        JSONObject j = new JSONObject(true);
        j.put("userID", m.userID);
        j.put("type", m.type);
        j.put("nickName", m.nickName);
        j.put("phone", m.phone);
        j.put("signature", m.signature);
        j.put("headIcon", PlatformServer.BASE_URL + MANAGER_ICON_PATH + m.userID + ".png");
        return j;
    }

    /** "<userID>.png" */
    private Reply managerIcon(String file) {
        for (Manager m : managers) {
            if ((m.userID + ".png").equals(file)) {
                return Reply.bytes("image/png", PlatformServer.png(64, (m.userID * 0x2545F491) & 0xFFFFFF));
            }
        }
        return null;
    }

    // ---- alert switches

    private Reply getSwitches(PlatformServer.Customer c) {
        Map<Integer, Boolean> mine = switches.get(c.id);
        JSONArray list = new JSONArray();
        for (int type : SWITCH_TYPES) {
            JSONObject j = new JSONObject(true);
            j.put("msgType", type);
            j.put("isOpend", mine == null || !mine.containsKey(type) || mine.get(type) ? 1 : 0);
            list.add(j);
        }
        return ok("entity", list);
    }

    /** config = "<msgType>:<1|0>" */
    private Reply setSwitch(Request r, PlatformServer.Customer c) {
        String config = r.param("config");
        String[] parts = config == null ? new String[0] : config.split(":");
        Integer type = parts.length == 2 ? number(parts[0]) : null;
        Integer on = parts.length == 2 ? number(parts[1]) : null;
        boolean known = false;
        for (int t : SWITCH_TYPES) {
            known |= type != null && t == type;
        }
        if (!known || on == null || (on != 0 && on != 1)) {
            return fail("参数错误");
        }
        if (!switches.containsKey(c.id)) {
            switches.put(c.id, new TreeMap<Integer, Boolean>());
        }
        switches.get(c.id).put(type, on == 1);
        return ok(null, null);
    }

    // ---- replies and values


    private static Integer number(String text) {
        try {
            return text == null ? null : Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String value(String text) {
        return text == null ? "" : text;
    }

    private static String blankToNull(String text) {
        return text == null || text.isEmpty() ? null : text;
    }
}
