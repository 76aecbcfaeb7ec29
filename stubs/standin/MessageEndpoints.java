/* Stand-in for the telematics platform's message endpoints (message switches, unread counts, message lists), a part of PlatformServer: it answers the paths PlatformServer hands on to it,
 * from the platform's in-memory state.
 *
 * Here: /msg/msgList/getListByType and /msg/msgList/queryCount (the switches are in AccountEndpoints).
 * Each customer has a list of messages (msgType 3 engine start, 4 fault, 6 low voltage, 7 power cut,
 * 8 maintenance, 9 annual check, 10 insurance, 12 "my messages", 30 door, 31 tire pressure); the demo
 * customer gets a seeded set spread over the last days, with a dozen engine starts today. A message
 * counts as unread until a list page has handed it out; queryCount gives the unread count per msgType.
 * Times are local "yyyy-MM-dd HH:mm:ss"; startTime/endTime ("yyyyMMdd" or "yyyy-MM-dd", optional)
 * pick whole days, both ends included. Pages are 1-based, newest first.
 *
 * The requests name their customer only in the encrypted input1/input2 (not readable here) and by
 * conditionCode (the phone's IMEI, which may be absent): a request belongs to the signed-in customer
 * with that conditionCode; when several are signed in, to the one seen logging in last (a login
 * replaces the customer's phoneToken). */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class MessageEndpoints implements Service {

    private static class Message {
        public int msgid;
        public int msgType;
        public int vehicleID;
        public String message;
        /** Local time, yyyy-MM-dd HH:mm:ss. */
        public String time;
        public boolean read;
    }

    private final PlatformServer platform;
    /** customer -> messages, oldest first. */
    private final Map<PlatformServer.Customer, List<Message>> messages = new IdentityHashMap<PlatformServer.Customer, List<Message>>();
    /** customer -> the phoneToken object of its last login seen here. */
    private final Map<PlatformServer.Customer, String> seenLogins = new IdentityHashMap<PlatformServer.Customer, String>();
    private PlatformServer.Customer lastLogin;
    private int nextMsgID = 1;

    public MessageEndpoints(PlatformServer platform) {
        this.platform = platform;
        seed(platform.customer(PlatformServer.DEMO_USER));
    }

    @Override
    public Reply handle(Request r) throws Exception {
        String path = r.path;
        if ("/msg/msgList/getListByType".equals(path)) {
            return getListByType(r);
        } else if ("/msg/msgList/queryCount".equals(path)) {
            return queryCount(r);
        }
        return null;
    }

    /** Adds a message for the customer (unread). */
    public void add(PlatformServer.Customer c, int msgType, int vehicleID, String text, Date time) {
        synchronized (platform) {
            Message m = new Message();
            m.msgid = nextMsgID++;
            m.msgType = msgType;
            m.vehicleID = vehicleID;
            m.message = text;
            m.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time);
            List<Message> list = messagesOf(c);
            // kept in time order: the same format sorts as text
            int i = list.size();
            while (i > 0 && list.get(i - 1).time.compareTo(m.time) > 0) {
                i--;
            }
            list.add(i, m);
        }
    }

    /** Called under the platform's lock (PlatformServer.handle holds it while asking this class). */
    private List<Message> messagesOf(PlatformServer.Customer c) {
        List<Message> list = messages.get(c);
        if (list == null) {
            list = new ArrayList<Message>();
            messages.put(c, list);
        }
        return list;
    }

    // ---- endpoints

    private Reply getListByType(Request r) {
        PlatformServer.Customer c = customerOf(r);
        if (c == null) {
            return fail("用户未登录");
        }
        int msgType;
        int pageIndex;
        int pageSize;
        try {
            msgType = Integer.parseInt(r.param("msgType"));
            pageIndex = r.param("pageIndex") == null ? 1 : Integer.parseInt(r.param("pageIndex"));
            pageSize = r.param("pageSize") == null ? 10 : Integer.parseInt(r.param("pageSize"));
        } catch (NumberFormatException e) {
            return fail("参数错误");
        }
        if (pageIndex < 1 || pageSize < 1) {
            return fail("参数错误");
        }
        String from = day(r.param("startTime"));
        String to = day(r.param("endTime"));

        List<Message> found = new ArrayList<Message>();
        List<Message> all = messagesOf(c);
        for (int i = all.size() - 1; i >= 0; i--) {
            Message m = all.get(i);
            String d = day(m.time);
            if (m.msgType == msgType && (from == null || d.compareTo(from) >= 0) && (to == null || d.compareTo(to) <= 0)) {
                found.add(m);
            }
        }
        JSONArray entityList = new JSONArray();
        for (int i = (pageIndex - 1) * pageSize; i < found.size() && i < pageIndex * pageSize; i++) {
            Message m = found.get(i);
            m.read = true;
            JSONObject j = new JSONObject(true);
            j.put("msgid", m.msgid);
            j.put("vehicleid", m.vehicleID);
            j.put("message", m.message);
            j.put("time", m.time);
            entityList.add(j);
        }
        JSONObject pageResult = new JSONObject(true);
        pageResult.put("entityList", entityList);
        JSONObject reply = result(0, "操作成功");
        reply.put("pageResult", pageResult);
        return Reply.json(reply);
    }

    private Reply queryCount(Request r) {
        PlatformServer.Customer c = customerOf(r);
        if (c == null) {
            return fail("用户未登录");
        }
        Map<Integer, Integer> counts = new TreeMap<Integer, Integer>();
        for (Message m : messagesOf(c)) {
            Integer n = counts.get(m.msgType);
            counts.put(m.msgType, (n == null ? 0 : n) + (m.read ? 0 : 1));
        }
        JSONArray entity = new JSONArray();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            JSONObject j = new JSONObject(true);
            j.put("msgType", e.getKey());
            j.put("msgCount", e.getValue());
            entity.add(j);
        }
        JSONObject reply = result(0, "操作成功");
        reply.put("entity", entity);
        return Reply.json(reply);
    }

    // ---- helpers

    /** The signed-in customer the request comes from (see the top comment), or null. */
    private PlatformServer.Customer customerOf(Request r) {
        String conditionCode = r.param("conditionCode");
        for (PlatformServer.Customer c : platform.customers.values()) {
            if (c.loggedIn && seenLogins.get(c) != c.phoneToken) {
                seenLogins.put(c, c.phoneToken);
                lastLogin = c;
            }
        }
        PlatformServer.Customer found = null;
        for (PlatformServer.Customer c : platform.customers.values()) {
            if (c.loggedIn && (conditionCode == null ? c.conditionCode == null : conditionCode.equals(c.conditionCode))
                    && (found == null || c == lastLogin)) {
                found = c;
            }
        }
        return found;
    }

    /** "yyyyMMdd" of a date or time given as yyyyMMdd, yyyy-MM-dd or yyyy-MM-dd HH:mm:ss; null if none. */
    private static String day(String text) {
        if (text == null) {
            return null;
        }
        String digits = text.replaceAll("[^0-9]", "");
        return digits.length() < 8 ? null : digits.substring(0, 8);
    }

    private static JSONObject result(int code, String message) {
        JSONObject result = new JSONObject(true);
        result.put("resultCode", code);
        result.put("resultMessage", message);
        JSONObject reply = new JSONObject(true);
        reply.put("result", result);
        return reply;
    }

    private static Reply fail(String message) {
        return Reply.json(result(1, message));
    }

    // ---- demo data

    private void seed(PlatformServer.Customer demo) {
        PlatformServer.Car car = demo.cars.get(0);
        int v = car.vehicleID;
        String plate = car.plateNumber;
        Calendar now = Calendar.getInstance();
        Calendar today = (Calendar) now.clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long start = today.getTimeInMillis();
        long elapsed = now.getTimeInMillis() - start;

        // today's engine starts, spread over the part of the day gone by
        for (int i = 0; i < 12; i++) {
            Date t = new Date(start + elapsed * i / 12);
            add(demo, 3, v, "您的爱车" + plate + "已点火启动", t);
        }
        for (int i = 0; i < 3; i++) {
            add(demo, 3, v, "您的爱车" + plate + "已点火启动", at(today, -1, 8 + 4 * i, 10));
        }
        add(demo, 3, v, "您的爱车" + plate + "已点火启动", at(today, -2, 9, 0));
        for (int i = 0; i < 12; i++) {
            add(demo, 4, v, "您的爱车" + plate + "检测到故障码P0" + (300 + i) + "，请及时检修", at(today, -1 - i, 10, 30));
        }
        add(demo, 6, v, "您的爱车" + plate + "电瓶电压偏低（11.6V），请注意", at(today, -1, 7, 45));
        add(demo, 6, v, "您的爱车" + plate + "电瓶电压偏低（11.5V），请注意", at(today, -3, 7, 40));
        add(demo, 7, v, "您的爱车" + plate + "设备断电，请检查", at(today, -2, 22, 5));
        add(demo, 8, v, "您的爱车" + plate + "距下次保养还有500公里", at(today, -4, 9, 0));
        add(demo, 8, v, "您的爱车" + plate + "距下次保养还有1000公里", at(today, -20, 9, 0));
        add(demo, 9, v, "您的爱车" + plate + "年审将于30天后到期", at(today, -5, 9, 0));
        add(demo, 10, v, "您的爱车" + plate + "保险将于30天后到期", at(today, -6, 9, 0));
        add(demo, 12, 0, "欢迎使用车联网服务", at(today, -30, 12, 0));
        add(demo, 12, 0, "您的账户已绑定车辆" + plate, at(today, -29, 12, 0));
        add(demo, 12, 0, "演示4S店本周末有保养优惠活动", at(today, -2, 12, 0));
        add(demo, 30, v, "您的爱车" + plate + "车门未关", at(today, -1, 20, 15));
        add(demo, 31, v, "您的爱车" + plate + "左前轮胎压偏低", at(today, -2, 8, 20));
    }

    private static Date at(Calendar day, int days, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }
}
