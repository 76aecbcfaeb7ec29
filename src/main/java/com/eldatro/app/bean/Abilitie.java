/*
 * Holds a public int tag and String value as one serializable pair.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

public class Abilitie implements Serializable {
    public int tag;
    public String value;
}
