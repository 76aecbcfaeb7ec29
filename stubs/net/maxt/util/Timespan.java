/* Stand-in for the net.maxt.util Timespan: a length of time given in milliseconds. */
package net.maxt.util;

public class Timespan {

    private final long millis;

    public Timespan(long millis) {
        this.millis = millis;
    }

    /** Whole minutes, rounded toward zero. */
    public int totalMinutes() {
        return (int) (millis / (60 * 1000));
    }
}
