/* Stand-in for the weather service MainActivity asks for the city's weather, reached through the local proxy (see StandIns). */
package standin;

public class WeatherServer implements Service {

    public static final String HOST = "api.map.baidu.com";

    @Override
    public Reply handle(Request r) throws Exception {
        return null;
    }
}
