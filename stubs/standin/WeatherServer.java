/* Stand-in for the weather service MainActivity asks for the city's weather, reached through the local proxy (see StandIns).
 * GET /telematics/v3/weather?location=<city>&output=json&ak=..: the forecast for the city asked, made from its name
 * (the same city always gets the same weather), as {"error":0,"status":"success","date":..,"results":[{"currentCity":
 * <city>,"weather_data":[{"date","weather","wind","temperature":"<high> ~ <high - 8>℃"}, today and the
 * next 3 days]}]}; without a location the answer is {"error":-3,"status":"No result available"}. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeatherServer implements Service {

    public static final String HOST = "api.map.baidu.com";

    private static final String[] WEATHERS = {"晴", "多云", "阴", "小雨", "阵雨", "小雪"};
    private static final String[] WINDS = {"微风", "北风3-4级", "南风3-4级", "东风微风"};
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    @Override
    public Reply handle(Request r) throws Exception {
        if (!"/telematics/v3/weather".equals(r.path)) {
            return null;
        }
        String city = r.param("location");
        JSONObject reply = new JSONObject(true);
        if (city == null || city.trim().isEmpty()) {
            reply.put("error", -3);
            reply.put("status", "No result available");
            return Reply.json(reply);
        }
        Calendar day = Calendar.getInstance();
        reply.put("error", 0);
        reply.put("status", "success");
        reply.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime()));

        JSONArray days = new JSONArray();
        for (int i = 0; i < 4; i++) {
            int seed = Math.abs((city + "#" + i).hashCode());
            int high = highOf(city) + (i == 0 ? 0 : seed % 5 - 2);
            int low = high - 8;
            JSONObject weather = new JSONObject(true);
            weather.put("date", WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1]);
            weather.put("weather", WEATHERS[seed % WEATHERS.length]);
            weather.put("wind", WINDS[seed % WINDS.length]);
            weather.put("temperature", high + " ~ " + low + "℃");
            days.add(weather);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        JSONObject result = new JSONObject(true);
        result.put("currentCity", city);
        result.put("weather_data", days);
        JSONArray results = new JSONArray();
        results.add(result);
        reply.put("results", results);
        return Reply.json(reply);
    }

    /** Today's high of the city: -5 to 34 ℃, fixed for each city name. */
    public static int highOf(String city) {
        return Math.abs(city.hashCode() % 40) - 5;
    }
}
