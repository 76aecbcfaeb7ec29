/* Stand-in for the telematics platform's service endpoints (customer managers, complaints, reservations, news), a part of PlatformServer: it answers the paths PlatformServer hands on to it,
 * from the platform's in-memory state. */
package standin;

public class ServiceEndpoints implements Service {

    private final PlatformServer platform;

    public ServiceEndpoints(PlatformServer platform) {
        this.platform = platform;
    }

    @Override
    public Reply handle(Request r) throws Exception {
        return null;
    }
}
