/*
 * One tag and value pair for a message body; the varargs constructor joins several values into one
 * comma-separated string.
 */
package com.eldatro.app.tcp.message;

public class TLV {
    private int tag;
    private String value;

    public TLV() {

    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public TLV(short tag, String value) {
        super();
        this.tag = tag;
        this.value = value;
    }

    public TLV(int tag, String... value) {
        super();
        this.tag = tag;
        if (value != null && value.length > 0) {
            StringBuffer para = new StringBuffer();
            for (String v : value) {
                para.append(",").append(v);
            }
            // Each value was prefixed with a comma, so dropping the first character gives "a,b"
            // for ("a", "b"); with no values, value stays null.
            this.value = para.substring(1);
        }
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
