/* Stand-in for the telematics platform's car endpoints (status, trips, reports, diagnosis, alerts, remote control on port 2302), a part of PlatformServer: it answers the paths PlatformServer hands on to it,
 * from the platform's in-memory state.
 *
 * Here: trips, fuel reports, diagnosis and remote control (the alert counts are in MessageEndpoints; the car status
 * comes with the login reply). Kept here, next to PlatformServer's cars: the trips the terminals reported (with their GPS points), the fault
 * codes each car's OBD reports, the moment each car's fuel subtotal was last cleared, and the control requests
 * received. Every car known when this object is made gets demo trips: two a day for the last 40 days and today
 * (08:00 and 18:00 local time, the first of each day with 150 points, the other with 60), those already over.
 *
 *   /gateway/trip/query                 vehicleID, startTime, endTime (UTC), pageIndex (from 1), pageSize -> pageResult:
 *                                       the car's trips starting in that window, newest first
 *   /gateway/trip/gpsPoints             tripID, pageIndex, pageSize -> pageResult: the trip's points in order
 *   /basic/car/totalStatistics          vehicleID -> entity: totals of the trips since the last clear, rank = the
 *                                       share (%) of the other cars with data whose consumption is higher (0 while
 *                                       the car itself has none)
 *   /basic/car/clearSubtotalMileage     vehicleID -> the totals start again from now
 *   /basic/car/monthStatistics          vehicleID, month (yyyy-MM) -> entity with one trend value a day: litres
 *                                       per 100 km of that day's trips, 0 where no distance was driven
 *   /basic/car/yearStatistics           vehicleID, year (yyyy) -> entity with one trend value a month, likewise
 *   /basic/car/dtcInfo                  vehicleID -> entity {entityList: the faults} or no entity when there are none
 *   /phone/control                      input1 = RSA("<vehicleID>_<command>_<userName>"), input2 = RSA(password),
 *                                       input3 = RSA(IMEI)
 * Days, months and years are those of this machine's time zone (the phone's). The car endpoints need the car's
 * owner logged in from the phone that asks (conditionCode as at login), else resultCode 1.
 * /phone/control carries only fields that cannot be read here (no private key): each request is kept in
 * controlRequests and, when the three inputs are there, answered resultCode 0. The command's real effect on the
 * car and its result travel through the push stand-in (PushServer's control instructions). */
package standin;

import static standin.Reply.fail;
import static standin.Reply.ok;
import static standin.Reply.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

public class CarEndpoints implements Service {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private final PlatformServer platform;

    /** One trip a terminal reported; times are UTC yyyy-MM-dd HH:mm:ss. */
    public static class Trip {
        public String tripID;
        public int vehicleID;
        public String startTime;
        public String endTime;
        /** km */
        public double mileage;
        /** litres */
        public double fuelCons;
        public final List<Point> points = new ArrayList<Point>();
    }

    /** One GPS point of a trip; field names are the JSON keys of the app's DrivingRecordPoint. */
    public static class Point {
        /** UTC milliseconds. */
        public long uTCTime;
        public float lat;
        public float lng;
    }

    /** One fault code; field names are the JSON keys of the app's DTCInfoError. */
    public static class Fault {
        public String errorSystem;
        public int dtcCode;
        public String errorMessage;
    }

    public final List<Trip> trips = new ArrayList<Trip>();
    /** vehicleID -> the faults its OBD reports now. */
    public final Map<Integer, List<Fault>> faults = new TreeMap<Integer, List<Fault>>();
    /** vehicleID -> UTC time its fuel subtotal was last cleared (absent: never). */
    public final Map<Integer, String> subtotalFrom = new TreeMap<Integer, String>();
    /** The fuel every car uses here, and its price per litre. */
    public int oilType = 92;
    public double price = 7.5;
    /** The params of every /phone/control request received, in order. */
    public final List<Map<String, String>> controlRequests = new ArrayList<Map<String, String>>();

    private int nextTripID = 1;

    public CarEndpoints(PlatformServer platform) {
        this.platform = platform;
        for (PlatformServer.Customer c : platform.customers.values()) {
            for (PlatformServer.Car car : c.cars) {
                Calendar day = Calendar.getInstance();
                for (int back = 40; back >= 0; back--) {
                    day.setTime(new Date());
                    day.add(Calendar.DAY_OF_MONTH, -back);
                    double rate = 7.0 + (back % 5) * 0.4;
                    seed(car, at(day, 8, 0), 150, rate);
                    seed(car, at(day, 18, 0), 60, rate);
                }
            }
        }
    }

    /** A demo trip, if it is over by now. */
    private void seed(PlatformServer.Car car, Date start, int count, double rate) {
        if (start.getTime() + (count - 1) * 10000L <= System.currentTimeMillis()) {
            addTrip(car, start, count, rate);
        }
    }

    /**
     * Adds a trip of the car starting at the local time start: count points 10 s apart heading north-east from the
     * car's position, consuming rate litres per 100 km.
     */
    public synchronized Trip addTrip(PlatformServer.Car car, Date start, int count, double rate) {
        Trip trip = new Trip();
        trip.tripID = String.valueOf(nextTripID++);
        trip.vehicleID = car.vehicleID;
        float lat = car.status.lat;
        float lng = car.status.lng;
        for (int i = 0; i < count; i++) {
            Point p = new Point();
            p.uTCTime = start.getTime() + i * 10000L;
            p.lat = lat + i * 0.0008f;
            p.lng = lng + i * 0.0006f + (i % 2) * 0.0002f;
            if (i > 0) {
                Point q = trip.points.get(i - 1);
                trip.mileage += distanceKm(q.lat, q.lng, p.lat, p.lng);
            }
            trip.points.add(p);
        }
        trip.fuelCons = trip.mileage * rate / 100;
        trip.startTime = utc(start);
        trip.endTime = utc(new Date(start.getTime() + Math.max(0, count - 1) * 10000L));
        trips.add(trip);
        return trip;
    }

    /** The trips of the car that start in [from, to] (local times), oldest first. */
    public synchronized List<Trip> tripsOf(int vehicleID, Date from, Date to) {
        return tripsBetween(vehicleID, utc(from), utc(to));
    }

    @Override
    public synchronized Reply handle(Request r) throws Exception {
        String path = r.path;
        if ("/phone/control".equals(path)) {
            return control(r);
        }
        if ("/gateway/trip/gpsPoints".equals(path)) {
            return gpsPoints(r);
        }
        if (!"/gateway/trip/query".equals(path) && !"/basic/car/totalStatistics".equals(path)
                && !"/basic/car/clearSubtotalMileage".equals(path) && !"/basic/car/monthStatistics".equals(path)
                && !"/basic/car/yearStatistics".equals(path) && !"/basic/car/dtcInfo".equals(path)) {
            return null;
        }
        PlatformServer.Car car = car(r.param("vehicleID"));
        if (car == null) {
            return fail("车辆不存在");
        }
        if (!signedIn(owner(car.vehicleID), r)) {
            return fail("用户未登录");
        }
        if ("/gateway/trip/query".equals(path)) {
            return tripQuery(r, car);
        } else if ("/basic/car/totalStatistics".equals(path)) {
            return totalStatistics(car);
        } else if ("/basic/car/clearSubtotalMileage".equals(path)) {
            subtotalFrom.put(car.vehicleID, utc(new Date()));
            return ok(null, null);
        } else if ("/basic/car/monthStatistics".equals(path)) {
            return monthStatistics(r, car);
        } else if ("/basic/car/yearStatistics".equals(path)) {
            return yearStatistics(r, car);
        }
        return dtcInfo(car);
    }

    // ---- endpoints

    private Reply tripQuery(Request r, PlatformServer.Car car) {
        String from = r.param("startTime");
        String to = r.param("endTime");
        if (from == null || to == null) {
            return fail("时间不能为空");
        }
        List<Trip> found = tripsBetween(car.vehicleID, from, to);
        Collections.reverse(found);
        JSONArray list = new JSONArray();
        for (Trip t : found) {
            JSONObject j = new JSONObject(true);
            j.put("tripID", t.tripID);
            j.put("startTime", t.startTime);
            j.put("endTime", t.endTime);
            Point first = t.points.isEmpty() ? null : t.points.get(0);
            Point last = t.points.isEmpty() ? null : t.points.get(t.points.size() - 1);
            j.put("startLat", first == null ? 0 : first.lat);
            j.put("startLng", first == null ? 0 : first.lng);
            j.put("endLat", last == null ? 0 : last.lat);
            j.put("endLng", last == null ? 0 : last.lng);
            j.put("mileage", t.mileage);
            j.put("fuelCons", t.fuelCons);
            j.put("avgFuelCons", t.mileage == 0 ? 0 : t.fuelCons * 100 / t.mileage);
            list.add(j);
        }
        return page(r, list);
    }

    private Reply gpsPoints(Request r) {
        Trip trip = null;
        for (Trip t : trips) {
            if (t.tripID.equals(r.param("tripID"))) {
                trip = t;
            }
        }
        if (trip == null) {
            return fail("行程不存在");
        }
        if (!signedIn(owner(trip.vehicleID), r)) {
            return fail("用户未登录");
        }
        JSONArray list = new JSONArray();
        for (Point p : trip.points) {
            JSONObject j = new JSONObject(true);
            j.put("uTCTime", p.uTCTime);
            j.put("lat", p.lat);
            j.put("lng", p.lng);
            list.add(j);
        }
        return page(r, list);
    }

    private Reply totalStatistics(PlatformServer.Car car) {
        double[] own = totals(car.vehicleID);
        int others = 0;
        int worse = 0;
        for (PlatformServer.Customer c : platform.customers.values()) {
            for (PlatformServer.Car other : c.cars) {
                double[] t = totals(other.vehicleID);
                if (other.vehicleID != car.vehicleID && t[0] > 0) {
                    others++;
                    if (consumption(t) > consumption(own)) {
                        worse++;
                    }
                }
            }
        }
        JSONObject entity = new JSONObject(true);
        entity.put("totalMileage", own[0]);
        entity.put("totalFuel", own[1]);
        entity.put("totalFee", own[1] * price);
        entity.put("averFuelCons", consumption(own));
        entity.put("rank", others == 0 || own[0] == 0 ? 0 : worse * 100 / others);
        entity.put("oilType", oilType);
        entity.put("price", price);
        return ok("entity", entity);
    }

    private Reply monthStatistics(Request r, PlatformServer.Car car) throws ParseException {
        Date month = parse("yyyy-MM", r.param("month"));
        if (month == null) {
            return fail("月份格式错误");
        }
        Calendar from = Calendar.getInstance();
        from.setTime(month);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, 1);
        JSONArray trend = new JSONArray();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (Calendar d = (Calendar) from.clone(); d.before(to) && !d.getTime().after(new Date()); d.add(Calendar.DAY_OF_MONTH, 1)) {
            Calendar next = (Calendar) d.clone();
            next.add(Calendar.DAY_OF_MONTH, 1);
            JSONObject j = new JSONObject(true);
            j.put("day", dayFormat.format(d.getTime()));
            j.put("value", consumption(sum(car.vehicleID, d, next)));
            trend.add(j);
        }
        JSONObject entity = statistics(car.vehicleID, from, to);
        entity.put("dayFuelTrendData", trend);
        return ok("entity", entity);
    }

    private Reply yearStatistics(Request r, PlatformServer.Car car) throws ParseException {
        Date year = parse("yyyy", r.param("year"));
        if (year == null) {
            return fail("年份格式错误");
        }
        Calendar from = Calendar.getInstance();
        from.setTime(year);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.YEAR, 1);
        JSONArray trend = new JSONArray();
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
        for (Calendar m = (Calendar) from.clone(); m.before(to) && !m.getTime().after(new Date()); m.add(Calendar.MONTH, 1)) {
            Calendar next = (Calendar) m.clone();
            next.add(Calendar.MONTH, 1);
            JSONObject j = new JSONObject(true);
            j.put("month", monthFormat.format(m.getTime()));
            j.put("value", consumption(sum(car.vehicleID, m, next)));
            trend.add(j);
        }
        JSONObject entity = statistics(car.vehicleID, from, to);
        entity.put("monthFuelTrendData", trend);
        return ok("entity", entity);
    }

    private Reply dtcInfo(PlatformServer.Car car) {
        List<Fault> list = faults.get(car.vehicleID);
        if (list == null || list.isEmpty()) {
            return ok(null, null);
        }
        JSONObject entity = new JSONObject(true);
        entity.put("entityList", list);
        return ok("entity", entity);
    }

    private Reply control(Request r) {
        if (r.param("input1") == null || r.param("input2") == null || r.param("input3") == null) {
            return fail("参数错误");
        }
        controlRequests.add(new LinkedHashMap<String, String>(r.params));
        return ok(null, null);
    }

    // ---- state

    private PlatformServer.Car car(String vehicleID) {
        for (PlatformServer.Customer c : platform.customers.values()) {
            for (PlatformServer.Car car : c.cars) {
                if (String.valueOf(car.vehicleID).equals(vehicleID)) {
                    return car;
                }
            }
        }
        return null;
    }

    private PlatformServer.Customer owner(int vehicleID) {
        for (PlatformServer.Customer c : platform.customers.values()) {
            for (PlatformServer.Car car : c.cars) {
                if (car.vehicleID == vehicleID) {
                    return c;
                }
            }
        }
        return null;
    }

    private static boolean signedIn(PlatformServer.Customer c, Request r) {
        if (c == null || !c.loggedIn) {
            return false;
        }
        String code = r.param("conditionCode");
        return c.conditionCode == null ? code == null || code.isEmpty() : c.conditionCode.equals(code);
    }

    /** Trips of the car starting in [from, to] (UTC text), oldest first. */
    private List<Trip> tripsBetween(int vehicleID, String from, String to) {
        List<Trip> found = new ArrayList<Trip>();
        for (Trip t : trips) {
            if (t.vehicleID == vehicleID && t.startTime.compareTo(from) >= 0 && t.startTime.compareTo(to) <= 0) {
                found.add(t);
            }
        }
        Collections.sort(found, new Comparator<Trip>() {
            @Override
            public int compare(Trip a, Trip b) {
                return a.startTime.compareTo(b.startTime);
            }
        });
        return found;
    }

    /** {km, litres} of the trips starting in [from, to). */
    private double[] sum(int vehicleID, Calendar from, Calendar to) {
        double[] s = new double[2];
        for (Trip t : trips) {
            Date start = parseUtc(t.startTime);
            if (t.vehicleID == vehicleID && !start.before(from.getTime()) && start.before(to.getTime())) {
                s[0] += t.mileage;
                s[1] += t.fuelCons;
            }
        }
        return s;
    }

    /** {km, litres} since the last clear. */
    private double[] totals(int vehicleID) {
        String since = subtotalFrom.get(vehicleID);
        double[] s = new double[2];
        for (Trip t : trips) {
            if (t.vehicleID == vehicleID && (since == null || t.startTime.compareTo(since) >= 0)) {
                s[0] += t.mileage;
                s[1] += t.fuelCons;
            }
        }
        return s;
    }

    private static double consumption(double[] kmLitres) {
        return kmLitres[0] == 0 ? 0 : kmLitres[1] * 100 / kmLitres[0];
    }

    /** The period's figures; field names are the JSON keys of the app's FuelStatistics. */
    private JSONObject statistics(int vehicleID, Calendar from, Calendar to) {
        double[] s = sum(vehicleID, from, to);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        TreeSet<String> days = new TreeSet<String>();
        for (Trip t : trips) {
            Date start = parseUtc(t.startTime);
            if (t.vehicleID == vehicleID && !start.before(from.getTime()) && start.before(to.getTime())) {
                days.add(dayFormat.format(start));
            }
        }
        double fee = s[1] * price;
        int count = days.size();
        JSONObject j = new JSONObject(true);
        j.put("mileage", s[0]);
        j.put("avgMileage", count == 0 ? 0 : s[0] / count);
        j.put("avgFuel", consumption(s));
        j.put("fuel", s[1]);
        j.put("fee", fee);
        j.put("avgFee", count == 0 ? 0 : fee / count);
        j.put("avgMileageFee", s[0] == 0 ? 0 : fee / s[0]);
        j.put("countDays", count);
        return j;
    }

    // ---- JSON and time

    private static Reply page(Request r, JSONArray all) {
        int index = number(r.param("pageIndex"), 1);
        int size = number(r.param("pageSize"), 10);
        if (index < 1 || size < 1) {
            return fail("分页参数错误");
        }
        JSONArray list = new JSONArray();
        for (int i = (index - 1) * size; i < all.size() && i < index * size; i++) {
            list.add(all.get(i));
        }
        JSONObject page = new JSONObject(true);
        page.put("pageIndex", index);
        page.put("pageSize", size);
        page.put("totalCount", all.size());
        page.put("totalPage", (all.size() + size - 1) / size);
        page.put("entityList", list);
        return ok("pageResult", page);
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }


    private static Date at(Calendar day, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static Date parse(String pattern, String text) {
        if (text == null) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            return f.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String utc(Date date) {
        SimpleDateFormat f = new SimpleDateFormat(PATTERN, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    private static Date parseUtc(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(PATTERN, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(text);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
