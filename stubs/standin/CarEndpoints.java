/* Stand-in for the telematics platform's car endpoints (status, trips, reports, diagnosis, alerts, remote control on port 2302), a part of PlatformServer: it answers the paths PlatformServer hands on to it,
 * from the platform's in-memory state. */
package standin;

public class CarEndpoints implements Service {

    private final PlatformServer platform;

    public CarEndpoints(PlatformServer platform) {
        this.platform = platform;
    }

    @Override
    public Reply handle(Request r) throws Exception {
        return null;
    }
}
