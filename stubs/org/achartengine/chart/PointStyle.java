/* Stand-in for AChartEngine's PointStyle: the shape drawn at each data point. */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
