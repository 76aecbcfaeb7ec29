/*
 * Envelope pairing a Head, which setHead keeps non-null, with an untyped body that TCPCoder fills
 * from JSON and then replaces with an object of the class the head selects.
 */
package com.eldatro.app.tcp.message;

import java.text.MessageFormat;

public class TcpMessage {
    private Head head = new Head();

    private Object body;

    /**
     * One shared instance returned for every received heartbeat; its function ID is 0, so TCPCoder
     * writes it as a single 0 byte.
     */
    private static TcpMessage heart = new TcpMessage();

    public static TcpMessage getHeart() {
        return heart;
    }

    public TcpMessage() {
    }

    public TcpMessage(int dir, int fid) {
        head.setDirection(dir);
        head.setFunctionID(fid);
    }

    public Head getHead() {
        return head;
    }

    public void setHead(Head head) {
        if (head != null) {
            this.head = head;
        } else {
            this.head = new Head();
        }
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return MessageFormat.format("[head:{0}, body:{1}]", head, body);
    }
}
