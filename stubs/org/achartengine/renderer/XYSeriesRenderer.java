/* Stand-in for AChartEngine's XYSeriesRenderer: how one series is drawn (line colour, points, fill). */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {

    private int color = Color.BLUE;
    private float pointStrokeWidth = 1;
    /**
     * Null until set, so no points are drawn by default; AChartEngine defaults to its POINT style.
     */
    private PointStyle pointStyle;
    private boolean fillPoints = false;
    private final List<FillOutsideLine> fillOutsideLines = new ArrayList<FillOutsideLine>();

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getPointStrokeWidth() {
        return pointStrokeWidth;
    }

    public void setPointStrokeWidth(float pointStrokeWidth) {
        this.pointStrokeWidth = pointStrokeWidth;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fillOutsideLines.add(fill);
    }

    public FillOutsideLine[] getFillOutsideLine() {
        return fillOutsideLines.toArray(new FillOutsideLine[fillOutsideLines.size()]);
    }

    /**
     * A coloured area between the series line and the X axis.
     */
    public static class FillOutsideLine {

        public enum Type {
            /** The whole area between the line and the X axis. */
            BOUNDS_ALL
        }

        /**
         * Kept but never read: each fill always runs down to the Y axis minimum.
         */
        private final Type type;
        private int color = Color.argb(125, 0, 0, 200);

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }
}
