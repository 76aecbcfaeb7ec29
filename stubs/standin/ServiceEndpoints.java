/* Stand-in for the telematics platform's service endpoints (customer managers, complaints, reservations, news), a part of PlatformServer: it answers the paths PlatformServer hands on to it,
 * from the platform's in-memory state.
 *
 * The caller is the customer logged in from the phone that sends the request (conditionCode = the
 * phone's IMEI, kept by phoneLogin; a request without one has no caller): the RSA-encrypted
 * input1/input2 cannot be decrypted here (see PlatformServer). When several customers are logged
 * in from the same phone, the last one the platform knows is taken, as AccountEndpoints does.
 *   /basic/accountManager/my     "entity": the caller's managers, one of each type (1 sale,
 *                                2 after-sale, 3 customer service): the consultant the customer chose
 *                                (AccountEndpoints keeps the consultants, /basic/accountManager/query
 *                                and /set), else the dealer's first one of that type
 *   /workorder/suggestOrder/add  positionID (1 sale, 2 after-sale, 3 service), suggestTypeIDs, memo
 *   /workorder/reservation/add   depID, vehicleID, expectMaintenDate (yyyy-MM-dd HH:mm:ss), maintenType, memo
 *   /workorder/reservation/query page, rows: the caller's reservations, newest first
 * Complaints and reservations are kept in the order they came. PlatformServer calls it under its
 * own lock. */
package standin;

import static standin.Reply.fail;
import static standin.Reply.ok;
import static standin.Reply.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServiceEndpoints implements Service {

    /** maintenType code -> the text the history shows. */
    private static final Map<String, String> MAINTEN_TYPES = new LinkedHashMap<String, String>();

    static {
        MAINTEN_TYPES.put("repair", "维修");
        MAINTEN_TYPES.put("mainten", "保养");
        MAINTEN_TYPES.put("insurance", "保险");
        MAINTEN_TYPES.put("nav", "导航");
        MAINTEN_TYPES.put("check", "年审");
        MAINTEN_TYPES.put("beauty", "美容");
        MAINTEN_TYPES.put("other", "其他");
    }

    private final PlatformServer platform;

    public final List<Suggestion> suggestions = new ArrayList<Suggestion>();
    public final List<Reservation> reservations = new ArrayList<Reservation>();

    private int nextReservationID = 1;

    public static class Suggestion {
        public int customerID;
        /** 1 sale, 2 after-sale, 3 service. */
        public int positionID;
        public final List<Integer> suggestTypeIDs = new ArrayList<Integer>();
        public String memo;
    }

    public static class Reservation {
        public int id;
        public int customerID;
        public int depID;
        /** null when the app sent none. */
        public Integer vehicleID;
        /** yyyy-MM-dd HH:mm:ss */
        public String expectMaintenDate;
        public String maintenType;
        public String memo;
        /** 1 未分配 .. 6, as the history shows it; a new one is 1. */
        public int status = 1;
    }

    public ServiceEndpoints(PlatformServer platform) {
        this.platform = platform;
    }

    @Override
    public Reply handle(Request r) throws Exception {
        String path = r.path;
        if ("/basic/accountManager/my".equals(path)) {
            return myManagers(r);
        } else if ("/workorder/suggestOrder/add".equals(path)) {
            return addSuggestion(r);
        } else if ("/workorder/reservation/add".equals(path)) {
            return addReservation(r);
        } else if ("/workorder/reservation/query".equals(path)) {
            return queryReservations(r);
        }
        return null;
    }

    /** The last customer logged in from the phone (conditionCode) of the request, or null. */
    public static PlatformServer.Customer caller(PlatformServer platform, Request r) {
        String phone = r.param("conditionCode");
        PlatformServer.Customer caller = null;
        for (PlatformServer.Customer c : platform.customers.values()) {
            if (c.loggedIn && phone != null && phone.equals(c.conditionCode)) {
                caller = c;
            }
        }
        return caller;
    }

    /** The customer's manager of a type: the consultant chosen, else the dealer's first of that type. */
    public AccountEndpoints.Manager managerOf(PlatformServer.Customer c, int type) {
        AccountEndpoints accounts = accounts();
        Map<Integer, Integer> chosen = accounts.chosenManagers.get(c.id);
        Integer userID = chosen == null ? null : chosen.get(type);
        for (AccountEndpoints.Manager m : accounts.managers) {
            if (m.type == type && (userID == null || m.userID == userID)) {
                return m;
            }
        }
        return null;
    }

    private AccountEndpoints accounts() {
        for (Service s : platform.extensions) {
            if (s instanceof AccountEndpoints) {
                return (AccountEndpoints) s;
            }
        }
        throw new IllegalStateException("AccountEndpoints not registered");
    }

    private Reply myManagers(Request r) {
        PlatformServer.Customer c = caller(platform, r);
        if (c == null) {
            return fail("用户未登录");
        }
        JSONArray entity = new JSONArray();
        for (int type = 1; type <= 3; type++) {
            AccountEndpoints.Manager m = managerOf(c, type);
            if (m != null) {
                entity.add(AccountEndpoints.managerJson(m));
            }
        }
        return ok("entity", entity);
    }

    private Reply addSuggestion(Request r) {
        PlatformServer.Customer c = caller(platform, r);
        if (c == null) {
            return fail("用户未登录");
        }
        Suggestion s = new Suggestion();
        s.customerID = c.id;
        try {
            s.positionID = Integer.parseInt(r.param("positionID"));
            for (String id : r.param("suggestTypeIDs").split(",")) {
                s.suggestTypeIDs.add(Integer.parseInt(id));
            }
        } catch (RuntimeException e) {
            return fail("请选择投诉类型");
        }
        s.memo = r.param("memo");
        if (s.memo == null || s.memo.isEmpty()) {
            return fail("请填写投诉或建议");
        }
        suggestions.add(s);
        return ok(null, null);
    }

    private Reply addReservation(Request r) {
        PlatformServer.Customer c = caller(platform, r);
        if (c == null) {
            return fail("用户未登录");
        }
        Reservation res = new Reservation();
        res.customerID = c.id;
        String date = r.param("expectMaintenDate");
        try {
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date == null ? "" : date);
        } catch (ParseException e) {
            return fail("请选择预约日期");
        }
        res.expectMaintenDate = date;
        res.maintenType = r.param("maintenType");
        if (!MAINTEN_TYPES.containsKey(res.maintenType)) {
            return fail("预约类型错误");
        }
        try {
            res.depID = Integer.parseInt(r.param("depID"));
            if (r.param("vehicleID") != null) {
                res.vehicleID = Integer.parseInt(r.param("vehicleID"));
            }
        } catch (NumberFormatException e) {
            return fail("参数错误");
        }
        if (res.depID != platform.department.depID) {
            return fail("经销商不存在");
        }
        if (res.vehicleID != null && !ownsCar(c, res.vehicleID)) {
            return fail("车辆不存在");
        }
        res.memo = r.param("memo");
        res.id = nextReservationID++;
        reservations.add(res);
        return ok(null, null);
    }

    private static boolean ownsCar(PlatformServer.Customer c, int vehicleID) {
        for (PlatformServer.Car car : c.cars) {
            if (car.vehicleID == vehicleID) {
                return true;
            }
        }
        return false;
    }

    private Reply queryReservations(Request r) {
        PlatformServer.Customer c = caller(platform, r);
        if (c == null) {
            return fail("用户未登录");
        }
        int page;
        int rows;
        try {
            page = Integer.parseInt(r.param("page"));
            rows = Integer.parseInt(r.param("rows"));
        } catch (NumberFormatException e) {
            return fail("分页参数错误");
        }
        if (page < 1 || rows < 1) {
            return fail("分页参数错误");
        }
        List<Reservation> mine = new ArrayList<Reservation>();
        for (int i = reservations.size() - 1; i >= 0; i--) {
            if (reservations.get(i).customerID == c.id) {
                mine.add(reservations.get(i));
            }
        }
        int from = Math.min((page - 1) * rows, mine.size());
        int to = Math.min(from + rows, mine.size());
        JSONArray list = new JSONArray();
        for (Reservation res : mine.subList(from, to)) {
            JSONObject j = new JSONObject(true);
            j.put("expectMaintenDate", res.expectMaintenDate);
            j.put("maintenTypeStr", MAINTEN_TYPES.get(res.maintenType));
            j.put("depName", platform.department.name);
            j.put("status", res.status);
            list.add(j);
        }
        JSONObject pageResult = new JSONObject(true);
        pageResult.put("pageIndex", page);
        pageResult.put("pageSize", rows);
        pageResult.put("totalCount", mine.size());
        pageResult.put("totalPage", (mine.size() + rows - 1) / rows);
        pageResult.put("entityList", list);
        return ok("pageResult", pageResult);
    }

}
