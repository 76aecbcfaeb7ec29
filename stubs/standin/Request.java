/* Part of the local stand-ins for the servers and devices the app talks to (see StandIns): one HTTP
 * request as a stand-in service sees it. StandIns fills it from the proxied exchange: the host the
 * app meant (Host header, ":port" only when not 80), the path, and the query string plus the form
 * body (url-encoded or multipart) decoded into params; multipart file parts go to files and
 * fileNames. */
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

    public final String method;
    public final String host;
    public final String path;
    /** Raw query string, or null. */
    public final String query;
    public final Map<String, List<String>> headers;
    /** Query parameters and form fields (UTF-8 decoded); a body field overrides a query one. */
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    /** Multipart file parts: field name -> bytes. */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    /** Multipart file parts: field name -> file name the client gave. */
    public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
    /** The request body as received. */
    public final byte[] body;

    public Request(String method, String host, String path, String query,
                   Map<String, List<String>> headers, byte[] body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = query;
        this.headers = headers;
        this.body = body;
    }

    public String param(String name) {
        return params.get(name);
    }
}
