/* Stand-in for the WiFi dashcam at 192.168.1.254 (HTTP commands), reached through the local proxy (see StandIns). */
package standin;

public class DashcamServer implements Service {

    public static final String HOST = "192.168.1.254";

    @Override
    public Reply handle(Request r) throws Exception {
        return null;
    }
}
