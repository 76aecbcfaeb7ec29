/* Stand-in for the platform's push server (203.0.113.10:3004, TCP), reached through the JVM's SOCKS
 * setting that start() points at this machine.
 *
 * start() opens one ServerSocket on 127.0.0.1 that first acts as a SOCKS 5 proxy (greeting
 * "05 n methods.." -> 05 00; connect request 05 01 00 atyp addr port -> 05 00 00 01 0 0 0 0 0 0) and
 * then speaks the push protocol itself on the same socket, and sets socksProxyHost/socksProxyPort.
 * Only 203.0.113.10 is served: port 3004 is the address server, port 3005 the message server; any
 * other target gets SOCKS reply 05 (refused), so no real address is ever reached. (The JDK itself
 * connects to 127.0.0.1 directly, without SOCKS, so the local HTTP stand-in is not affected.)
 *
 * Framing, both ways: one 0x00 byte = heartbeat (answered with 0x00); else 4 ASCII digits of the
 * UTF-8 JSON length, 2 of direction, 2 of function id, then the JSON {"head":{direction,
 * functionID,serialNumber[,invokeResult]},"body":{..}}.
 * - Address server: a request (function 1) is answered {2,1,same serial} with body parameters
 *   [{"tag":3005,"value":"203.0.113.10"}], the message server's address.
 * - Message server: login (function 2) is accepted ({2,2,serial,{"resultCode":0}}) when its token
 *   (the phone's IMEI, absent when the phone gives none) is the phoneID of a customer logged in at
 *   the platform stand-in, else {"resultCode":1,"errorMessage":..}. Status reports (request, function 6, TLV 12289 "0"
 *   foreground / "1" background) are answered {2,6,same serial}. Control instructions (function 7,
 *   body {instructionID, vehicleID}) act on that customer's car in the platform's state (lock,
 *   unlock, engine on/off, windows, sunroof; find-car changes nothing) and are answered {2,7,same
 *   serial} with invokeResult 0, or 1 for a car that is not the customer's or is offline.
 * - Server pushes (Connection.push*: the car's status as the platform keeps it, an alarm 16390,
 *   an engine start 16397, a forced logout 16413, a message 17152): BROADCAST (direction 5),
 *   function 6, a new serial each, body {entityID, clientType 5, parameters:[{tag,value}..]}; the
 *   client ACKs with direction 6.
 * Everything a client sends on a connection is kept in Connection.received. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class PushServer {

    public static final String HOST = "203.0.113.10";
    /** The address server the app connects to first. */
    public static final int ADDRESS_PORT = 3004;
    /** The message server the address reply points to. */
    public static final int MESSAGE_PORT = 3005;

    private static ServerSocket server;
    private static final List<Connection> connections = Collections.synchronizedList(new ArrayList<Connection>());
    private static int nextAlarmID = 1;
    private static int nextMessageID = 1;

    /** Starts the push stand-in and sets the SOCKS proxy properties; does nothing when already started. */
    public static synchronized void start() {
        if (server != null) {
            System.setProperty("socksProxyHost", "127.0.0.1");
            System.setProperty("socksProxyPort", String.valueOf(server.getLocalPort()));
            return;
        }
        try {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException("push stand-in did not start", e);
        }
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    final Socket socket;
                    try {
                        socket = server.accept();
                    } catch (IOException e) {
                        return;
                    }
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            serve(socket);
                        }
                    }, "standin-push");
                    t.setDaemon(true);
                    t.start();
                }
            }
        }, "standin-push-accept");
        accept.setDaemon(true);
        accept.start();
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(server.getLocalPort()));
    }

    /** The latest message connection whose login was accepted and that is still open, or null. */
    public static Connection client() {
        synchronized (connections) {
            for (int i = connections.size() - 1; i >= 0; i--) {
                Connection c = connections.get(i);
                if (c.port == MESSAGE_PORT && c.customer != null && c.isOpen()) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Every connection made so far (address and message), oldest first. */
    public static List<Connection> connections() {
        synchronized (connections) {
            return new ArrayList<Connection>(connections);
        }
    }

    /** A message frame: 4 digits of length, 2 of direction, 2 of function id, the JSON. */
    public static byte[] frame(int direction, int functionID, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        byte[] head = String.format(Locale.US, "%04d%02d%02d", body.length, direction, functionID)
                .getBytes(StandardCharsets.US_ASCII);
        byte[] all = new byte[head.length + body.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        return all;
    }

    /** The JSON of a message: head {direction, functionID, serialNumber[, invokeResult]} and body (null = none). */
    public static String message(int direction, int functionID, int serial, JSONObject invokeResult, Object body) {
        JSONObject head = new JSONObject(true);
        head.put("direction", direction);
        head.put("functionID", functionID);
        head.put("serialNumber", serial);
        if (invokeResult != null) {
            head.put("invokeResult", invokeResult);
        }
        JSONObject message = new JSONObject(true);
        message.put("head", head);
        if (body != null) {
            message.put("body", body);
        }
        return message.toJSONString();
    }

    private static void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            DataInputStream din = new DataInputStream(in);
            // SOCKS 5 greeting: version, number of methods, the methods; "no authentication" is taken
            if (din.readUnsignedByte() != 5) {
                socket.close();
                return;
            }
            din.readFully(new byte[din.readUnsignedByte()]);
            out.write(new byte[] {5, 0});
            out.flush();
            // connect request: 05 01 00 atyp addr port
            byte[] request = new byte[4];
            din.readFully(request);
            String host;
            if (request[3] == 1) {
                byte[] a = new byte[4];
                din.readFully(a);
                host = (a[0] & 0xFF) + "." + (a[1] & 0xFF) + "." + (a[2] & 0xFF) + "." + (a[3] & 0xFF);
            } else if (request[3] == 3) {
                byte[] name = new byte[din.readUnsignedByte()];
                din.readFully(name);
                host = new String(name, StandardCharsets.US_ASCII);
            } else {
                din.readFully(new byte[16]);
                host = "";
            }
            int port = din.readUnsignedShort();
            if (request[1] != 1 || !HOST.equals(host) || (port != ADDRESS_PORT && port != MESSAGE_PORT)) {
                out.write(new byte[] {5, 5, 0, 1, 0, 0, 0, 0, 0, 0});
                out.flush();
                socket.close();
                return;
            }
            out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            out.flush();
            Connection c = new Connection(socket, port);
            connections.add(c);
            c.run(din);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One client connection, after the SOCKS handshake. */
    public static class Connection {

        /** ADDRESS_PORT or MESSAGE_PORT. */
        public final int port;
        /** What the client sent, in order: heartbeats (function 0, message null) and messages. */
        public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
        /** The customer whose phone logged in on this connection (null before an accepted login). */
        public volatile PlatformServer.Customer customer;
        /** From the last status report: true = the app is in the foreground ("0"). */
        public volatile boolean foreground;

        private final Socket socket;
        private volatile boolean open = true;
        private int nextSerial = 1;

        Connection(Socket socket, int port) {
            this.socket = socket;
            this.port = port;
        }

        public boolean isOpen() {
            return open;
        }

        /** The messages (not heartbeats) received with this function id. */
        public List<JSONObject> received(int functionID) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            synchronized (received) {
                for (Received r : received) {
                    if (r.functionID == functionID && r.message != null) {
                        list.add(r.message);
                    }
                }
            }
            return list;
        }

        /** How many heartbeat bytes the client sent. */
        public int heartbeats() {
            int n = 0;
            synchronized (received) {
                for (Received r : received) {
                    if (r.message == null) {
                        n++;
                    }
                }
            }
            return n;
        }

        /** Writes bytes as they are (a frame, part of one, heartbeats...). */
        public void write(byte[] bytes) throws IOException {
            synchronized (socket) {
                OutputStream out = socket.getOutputStream();
                out.write(bytes);
                out.flush();
            }
        }

        /** Pushes a SYNCHRONOUS broadcast with these tag -> value parameters; returns its serial. */
        public int push(int entityID, Map<Integer, String> parameters) throws IOException {
            JSONObject body = new JSONObject(true);
            body.put("entityID", entityID);
            body.put("clientType", 5);
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, String> e : parameters.entrySet()) {
                JSONObject tlv = new JSONObject(true);
                tlv.put("tag", e.getKey());
                tlv.put("value", e.getValue());
                list.add(tlv);
            }
            body.put("parameters", list);
            int serial = nextSerial();
            write(frame(5, 6, message(5, 6, serial, null, body)));
            return serial;
        }

        /** Pushes the car's current status, as the platform keeps it. */
        public int pushStatus(int vehicleID) throws IOException {
            PlatformServer.Car car = car(vehicleID);
            PlatformServer.Status s = car.status;
            Map<Integer, String> p = new LinkedHashMap<Integer, String>();
            p.put(12289, String.valueOf(s.isOnline));
            p.put(12291, String.valueOf(s.startNumber));
            p.put(12292, String.valueOf(s.engineStatus));
            p.put(12293, String.valueOf(s.defence));
            p.put(12294, String.valueOf(s.ACC));
            p.put(12295, String.valueOf(s.doorLock));
            p.put(12296, String.valueOf(s.door));
            p.put(12297, String.valueOf(s.electricityStatus));
            p.put(12298, String.valueOf(s.electricity));
            p.put(12299, String.valueOf(s.mileAge));
            p.put(12300, String.valueOf(s.oilStatus));
            p.put(12302, s.gpsTime);
            p.put(12303, String.valueOf(s.lat));
            p.put(12304, String.valueOf(s.lng));
            p.put(12305, String.valueOf(Math.round(s.speed)));
            p.put(12306, String.valueOf(s.direction));
            p.put(12307, String.valueOf(s.tempStatus));
            p.put(12308, String.valueOf(s.temp));
            p.put(12309, String.valueOf(s.gpsStatus));
            p.put(12310, String.valueOf(s.signalStrength));
            p.put(12312, String.valueOf(Math.round(s.oil)));
            p.put(12320, String.valueOf(s.sleepStatus));
            p.put(12342, String.valueOf(s.doorLF));
            p.put(12343, String.valueOf(s.doorLB));
            p.put(12344, String.valueOf(s.doorRF));
            p.put(12345, String.valueOf(s.doorRB));
            p.put(12346, String.valueOf(s.trunkDoor));
            p.put(12347, String.valueOf(s.windowLF));
            p.put(12348, String.valueOf(s.windowLB));
            p.put(12349, String.valueOf(s.windowRF));
            p.put(12350, String.valueOf(s.windowRB));
            p.put(12351, String.valueOf(s.windowSky));
            p.put(12352, String.valueOf(s.lightBig));
            p.put(12353, String.valueOf(s.lightSmall));
            p.put(12354, String.valueOf(s.oilLeft));
            return push(vehicleID, p);
        }

        /** Pushes an alarm of the car (tag 16390, JSON alarm message); returns its alarm id. */
        public int pushAlarm(int vehicleID, int alarmType, String text) throws IOException {
            car(vehicleID);
            JSONObject alarm = new JSONObject(true);
            int alarmID;
            synchronized (PushServer.class) {
                alarmID = nextAlarmID++;
            }
            alarm.put("alarmType", alarmType);
            alarm.put("alarmID", alarmID);
            alarm.put("messageType", 1);
            alarm.put("vehicleID", vehicleID);
            alarm.put("message", text);
            alarm.put("alarmTime", now());
            push(vehicleID, single(16390, alarm.toJSONString()));
            return alarmID;
        }

        /** Pushes that the car's engine started (tag 16397). */
        public int pushEngineStart(int vehicleID) throws IOException {
            car(vehicleID);
            return push(vehicleID, single(16397, "1"));
        }

        /** Logs the phone out from the platform's side (tag 16413 with the text to show). */
        public int pushForcedLogout(String text) throws IOException {
            PlatformServer.Customer c = customer;
            c.loggedIn = false;
            return push(c.cars.isEmpty() ? -1 : c.cars.get(0).vehicleID, single(16413, text));
        }

        /** Pushes a message to the customer about the car (tag 17152, JSON); returns its message id. */
        public int pushMessage(int vehicleID, int msgType, String text) throws IOException {
            car(vehicleID);
            JSONObject msg = new JSONObject(true);
            int msgID;
            synchronized (PushServer.class) {
                msgID = nextMessageID++;
            }
            msg.put("customerid", customer.id);
            msg.put("vehicleid", vehicleID);
            msg.put("message", text);
            msg.put("time", now());
            msg.put("msgtype", msgType);
            msg.put("msgid", msgID);
            push(vehicleID, single(17152, msg.toJSONString()));
            return msgID;
        }

        /** Closes the connection from the server's side. */
        public void close() throws IOException {
            socket.close();
        }

        private PlatformServer.Car car(int vehicleID) {
            PlatformServer.Customer c = customer;
            if (c != null) {
                for (PlatformServer.Car car : c.cars) {
                    if (car.vehicleID == vehicleID) {
                        return car;
                    }
                }
            }
            throw new IllegalArgumentException("car " + vehicleID + " is not the logged-in customer's");
        }

        private synchronized int nextSerial() {
            int serial = nextSerial++;
            if (nextSerial > Short.MAX_VALUE) {
                nextSerial = 1;
            }
            return serial;
        }

        private void run(DataInputStream in) {
            try {
                while (true) {
                    int first = in.readUnsignedByte();
                    if (first == 0) {
                        received.add(new Received(0, null));
                        write(new byte[] {0});
                        continue;
                    }
                    byte[] head = new byte[8];
                    head[0] = (byte) first;
                    in.readFully(head, 1, 7);
                    int length = Integer.parseInt(new String(head, 0, 4, StandardCharsets.US_ASCII));
                    byte[] json = new byte[length];
                    in.readFully(json);
                    JSONObject message = JSON.parseObject(new String(json, StandardCharsets.UTF_8));
                    JSONObject h = message.getJSONObject("head");
                    received.add(new Received(h.getIntValue("functionID"), message));
                    answer(h, message.getJSONObject("body"));
                }
            } catch (EOFException e) {
                // the client closed the connection
            } catch (IOException e) {
                // closed
            } finally {
                open = false;
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void answer(JSONObject head, JSONObject body) throws IOException {
            int direction = head.getIntValue("direction");
            int function = head.getIntValue("functionID");
            int serial = head.getIntValue("serialNumber");
            if (direction != 1) {
                return; // ACKs of pushes and anything that is no request need no answer
            }
            if (port == ADDRESS_PORT) {
                if (function == 1) {
                    JSONObject tlv = new JSONObject(true);
                    tlv.put("tag", MESSAGE_PORT);
                    tlv.put("value", HOST);
                    JSONArray list = new JSONArray();
                    list.add(tlv);
                    JSONObject reply = new JSONObject(true);
                    reply.put("entityID", 0);
                    reply.put("clientType", 5);
                    reply.put("parameters", list);
                    write(frame(2, 1, message(2, 1, serial, null, reply)));
                }
                return;
            }
            if (function == 2) {
                String token = body == null ? null : body.getString("token");
                PlatformServer.Customer found = null;
                PlatformServer platform = StandIns.platform();
                synchronized (platform) {
                    for (PlatformServer.Customer c : platform.customers.values()) {
                        if (c.loggedIn && Objects.equals(token, c.phoneID)) {
                            found = c;
                        }
                    }
                }
                customer = found;
                write(frame(2, 2, message(2, 2, serial,
                        found == null ? result(1, "用户未登录") : result(0, null), new JSONObject())));
            } else if (customer == null) {
                write(frame(2, function, message(2, function, serial, result(1, "未登录"), null)));
            } else if (function == 6) {
                JSONArray parameters = body == null ? null : body.getJSONArray("parameters");
                if (parameters != null) {
                    for (int i = 0; i < parameters.size(); i++) {
                        JSONObject tlv = parameters.getJSONObject(i);
                        if (tlv.getIntValue("tag") == 12289) {
                            foreground = "0".equals(tlv.getString("value"));
                        }
                    }
                }
                write(frame(2, 6, message(2, 6, serial, null, null)));
            } else if (function == 7) {
                JSONObject result = control(body.getIntValue("instructionID"), body.getIntValue("vehicleID"));
                write(frame(2, 7, message(2, 7, serial, result, null)));
            }
        }

        /** Carries out an instruction on the customer's car in the platform's state. */
        private JSONObject control(int instruction, int vehicleID) {
            PlatformServer.Car car = null;
            for (PlatformServer.Car c : customer.cars) {
                if (c.vehicleID == vehicleID) {
                    car = c;
                }
            }
            if (car == null) {
                return result(1, "车辆不存在");
            }
            PlatformServer platform = StandIns.platform();
            synchronized (platform) {
                PlatformServer.Status s = car.status;
                if (s.isOnline != 1) {
                    return result(1, "车辆不在线");
                }
                switch (instruction) {
                    case 0x0501: // lock
                        s.doorLock = 1;
                        break;
                    case 0x0503: // unlock
                        s.doorLock = 2;
                        break;
                    case 0x0505: // engine on
                        s.engineStatus = 1;
                        break;
                    case 0x0506: // engine off
                        s.engineStatus = 2;
                        break;
                    case 1303: // windows closed
                        s.windowLF = s.windowLB = s.windowRF = s.windowRB = 2;
                        break;
                    case 1304: // windows open
                        s.windowLF = s.windowLB = s.windowRF = s.windowRB = 1;
                        break;
                    case 1305: // sunroof closed
                        s.windowSky = 2;
                        break;
                    case 1306: // sunroof open
                        s.windowSky = 1;
                        break;
                    case 0x050A: // find the car: horn and lights, no state
                        break;
                    default:
                        return result(1, "不支持的指令");
                }
            }
            return result(0, null);
        }
    }

    /** One thing a client sent: a heartbeat (functionID 0, message null) or a message. */
    public static class Received {
        public final int functionID;
        public final JSONObject message;

        Received(int functionID, JSONObject message) {
            this.functionID = functionID;
            this.message = message;
        }
    }

    private static Map<Integer, String> single(int tag, String value) {
        Map<Integer, String> p = new LinkedHashMap<Integer, String>();
        p.put(tag, value);
        return p;
    }

    private static JSONObject result(int code, String errorMessage) {
        JSONObject r = new JSONObject(true);
        r.put("resultCode", code);
        if (errorMessage != null) {
            r.put("errorMessage", errorMessage);
        }
        return r;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
