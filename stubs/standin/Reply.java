/* Part of the local stand-ins for the servers and devices the app talks to (see StandIns): the
 * answer a stand-in service gives to one request (status, content type, body bytes). */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public class Reply {

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** 200 with the object written by fastjson. */
    public static Reply json(Object value) {
        return text("application/json;charset=UTF-8", JSON.toJSONString(value));
    }

    public static Reply text(String contentType, String text) {
        return new Reply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    public static Reply notFound() {
        return new Reply(404, "text/plain;charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    /** The platform's answer: {"result":{"resultCode":0,"resultMessage":"操作成功"}}, plus key: value when key is given. */
    public static Reply ok(String key, Object value) {
        JSONObject reply = new JSONObject(true);
        reply.put("result", result(0, "操作成功"));
        if (key != null) {
            reply.put(key, value);
        }
        return json(reply);
    }

    /** The platform's refusal: resultCode 1 with the message. */
    public static Reply fail(String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("result", result(1, message));
        return json(reply);
    }

    public static JSONObject result(int code, String message) {
        JSONObject result = new JSONObject(true);
        result.put("resultCode", code);
        result.put("resultMessage", message);
        return result;
    }
}
