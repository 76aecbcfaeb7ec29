/* Stand-in for the telematics platform's message endpoints (message switches, unread counts, message lists), a part of PlatformServer: it answers the paths PlatformServer hands on to it,
 * from the platform's in-memory state. */
package standin;

public class MessageEndpoints implements Service {

    private final PlatformServer platform;

    public MessageEndpoints(PlatformServer platform) {
        this.platform = platform;
    }

    @Override
    public Reply handle(Request r) throws Exception {
        return null;
    }
}
