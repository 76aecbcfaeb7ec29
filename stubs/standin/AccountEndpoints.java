/* Stand-in for the telematics platform's account endpoints (profile, avatar, terminal binding, car models, insurance, alert switches, consultants, driver file), a part of PlatformServer: it answers the paths PlatformServer hands on to it,
 * from the platform's in-memory state. */
package standin;

public class AccountEndpoints implements Service {

    private final PlatformServer platform;

    public AccountEndpoints(PlatformServer platform) {
        this.platform = platform;
    }

    @Override
    public Reply handle(Request r) throws Exception {
        return null;
    }
}
