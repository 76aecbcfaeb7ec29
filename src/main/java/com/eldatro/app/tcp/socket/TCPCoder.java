/*
 * Converts between TcpMessage objects and the byte frames on the socket. A frame is either a
 * single 0 byte for a heartbeat, or an 8-byte header followed by the message as UTF-8 JSON; the
 * header holds four decimal digits of body length in bytes, then two digits each for direction and
 * function ID. deSerialize takes at most one frame from the buffer and rewinds when the frame is
 * incomplete, while serialize appends one frame, building its header digits with fixLength.
 */
package com.eldatro.app.tcp.socket;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.tcp.message.TcpMessage;

import java.nio.ByteBuffer;
import java.util.Locale;

public class TCPCoder { // 编码器
    private static final String TAG = "TCPCoder";
    static Gson gson = new GsonBuilder().create();

    // 从缓冲区中解码消息，数据不足时返回null
    public TcpMessage deSerialize(Object context, ByteBuffer in)
            throws Exception {
        // 标记当前位置
        in.mark();
        TcpMessage result = null;
        // 剩余的byte大小
        int length = in.remaining();
        // 长度为0 剩余数据不足时的异常处理
        if (length == 0) {
            result = null;
        } else {
            // A header starts with a digit character, never byte 0, so a leading 0 byte can only
            // be a heartbeat.
            int first = in.get();
            //心跳包（单个0字节）
            if (first == 0) {
                Log.i(TAG, "接收到心跳消息");
                result = TcpMessage.getHeart();
            } else {
                in.reset();
                if (length < 8) {
                    result = null;
                } else {
                    // 长度
                    byte[] lengthFromServer = new byte[4];
                    in.get(lengthFromServer);
                    // The four bytes are read as decimal text, so "0042" gives 42; anything that
                    // isn't digits throws NumberFormatException.
                    int contentLen = Integer.valueOf(new String(lengthFromServer));
                    // A frame, header included, must stay under 5120 bytes, the size of
                    // TCPClient's receive buffer.
                    if (contentLen + 8 >= 5 * 1024) {
                        throw new Exception("长度太长:" + contentLen);
                    }
                    // 方向码和功能码
                    in.get(lengthFromServer);
                    // 消息体不完整时回退到标记位置
                    if (in.remaining() < contentLen) {
                        // Rewinds to the mark set on entry, before the length digits, so the next
                        // call reads the whole header again.
                        in.reset();
                        result = null;
                    } else {
                        byte[] content = new byte[contentLen];
                        in.get(content);
                        String contentStr = new String(content, "UTF-8");
                        LogClass.WriteLogToSdCard(TAG, String.format(Locale.getDefault(), "接收到消息:{%d}%s", contentStr.length(), contentStr));
                        Log.i(TAG, String.format(Locale.getDefault(), "接收到消息:{%d}%s", contentStr.length(), contentStr));
                        result = gson.fromJson(contentStr, TcpMessage.class);
                        // 方向
                        Class<?> bodyClass = TypeMatcher.getType(result.getHead().getDirection(),
                                result.getHead().getFunctionID());

                        if (result.getBody() != null) {
                            Object body = result.getBody();
                            if (body != null) {
                                // Gson first reads the body as a generic JSON structure; writing
                                // that back to JSON and parsing it again with the class
                                // TypeMatcher picks for the direction and function ID turns it
                                // into a typed object.
                                result.setBody(gson.fromJson(gson.toJson(body),
                                        bodyClass));
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    // 把消息编码后写入ByteBuffer中
    public ByteBuffer serialize(ByteBuffer buf, Object context, TcpMessage out)
            throws Exception {

        // A function ID of 0, as in the shared heartbeat, is sent as the single 0 byte that
        // deSerialize reads back as a heartbeat.
        if (out.getHead().getFunctionID() == 0) {
            buf.put((byte) 0);
        } else {
            TcpMessage realOut = new TcpMessage();
            realOut.setBody(out.getBody());
            realOut.getHead().setSerialNumber(out.getHead().getSerialNumber());
            realOut.getHead().setFunctionID(out.getHead().getFunctionID());
            realOut.getHead().setDirection(out.getHead().getDirection());
            realOut.getHead().setInvokeResult(out.getHead().getInvokeResult());

            // Only the body, serial number, function ID, direction and invoke result of out reach
            // the JSON.
            String result = gson.toJson(realOut);
            byte[] bytes = result.getBytes("UTF-8");
            LogClass.WriteLogToSdCard(TAG, String.format(Locale.getDefault(), "发送消息:{%d}%s", result.length(), result));
            Log.i(TAG, String.format(Locale.getDefault(), "发送消息:{%d}%s", result.length(), result));
            // The length field counts UTF-8 bytes, while the logged number above counts
            // characters, so the two differ for non-ASCII text.
            buf.put(fixLength(bytes.length, 4));
            buf.put(fixLength(out.getHead().getDirection(), 2));
            buf.put(fixLength(out.getHead().getFunctionID(), 2));
            buf.put(bytes);
        }
        return buf;
    }

    // 长度弄为定长型
    private byte[] fixLength(int value, int length) {
        // 返回数组
        byte[] result = new byte[length];
        //先构造前面的0
        for (int i = 0; i < length; i++) {
            result[i] = '0';
        }
        // 当前赋值结果的位置为数组的最后一位
        int p = length - 1;
        // 要赋值给result的对象
        String StringValue = String.valueOf(value);
        // 当前赋值的字符为末尾的一位
        for (int i = StringValue.length() - 1; i > -1; i--) {
            // Digits fill from the right over '0' padding: value 42 with length 4 gives "0042"; a
            // value with more digits than length drives the index below 0 and throws.
            result[p] = (byte) StringValue.charAt(i);
            p--;
        }
        return result;
    }
}
