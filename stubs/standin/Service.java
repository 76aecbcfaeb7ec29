/* Part of the local stand-ins for the servers and devices the app talks to (see StandIns): one
 * stand-in service, registered in StandIns under the host it plays (e.g. "203.0.113.10",
 * "203.0.113.20:82", "192.168.1.254"). It answers the requests the local proxy receives for that
 * host; a null reply means "no such path" (404). */
package standin;

public interface Service {

    Reply handle(Request request) throws Exception;
}
