/*
 * Stand-in for AChartEngine's GraphicalView: an android View that draws the dataset as a simple
 * line chart in onDraw, with the renderer's axis ranges, labels, titles, colours, text sizes and
 * margins (top, left, bottom, right around the plot area). Series i is drawn with series
 * renderer i: the area fills first, then the line, then the points.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Draws only in onDraw and handles no touch events, so unlike AChartEngine's GraphicalView it
 * never zooms or pans, whatever the renderer's zoom and pan flags say; it also draws no grid,
 * legend or chart title.
 */
public class GraphicalView extends View {

    /**
     * Every series line is stroked at this fixed width, while AChartEngine takes each line's width
     * from its series renderer.
     */
    private static final float LINE_WIDTH = 2f;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float left, top, right, bottom;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int[] margins = renderer.getMargins();
        top = margins[0];
        left = margins[1];
        bottom = height - margins[2];
        right = width - margins[3];

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(0, 0, width, height, paint);
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }

        drawSeries(canvas);
        drawAxes(canvas);
        drawLabels(canvas);
        drawTitles(canvas, width, height);
    }

    private void drawSeries(Canvas canvas) {
        int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        for (int s = 0; s < count; s++) {
            TimeSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            int n = series.getItemCount();
            if (n == 0) {
                continue;
            }

            Path line = new Path();
            for (int i = 0; i < n; i++) {
                float x = toX(series.getX(i));
                float y = toY(series.getY(i));
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }

            // BOUNDS_ALL: the area between the whole line and the X axis.
            float axisY = toY(renderer.getYAxisMin());
            for (XYSeriesRenderer.FillOutsideLine fill : seriesRenderer.getFillOutsideLine()) {
                Path area = new Path(line);
                area.lineTo(toX(series.getX(n - 1)), axisY);
                area.lineTo(toX(series.getX(0)), axisY);
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill.getColor());
                canvas.drawPath(area, paint);
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(LINE_WIDTH);
            paint.setColor(seriesRenderer.getColor());
            canvas.drawPath(line, paint);

            if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
                if (seriesRenderer.isFillPoints()) {
                    paint.setStyle(Paint.Style.FILL);
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(seriesRenderer.getPointStrokeWidth());
                }
                for (int i = 0; i < n; i++) {
                    canvas.drawCircle(toX(series.getX(i)), toY(series.getY(i)), renderer.getPointSize(), paint);
                }
            }
        }
    }

    private void drawAxes(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
    }

    private void drawLabels(Canvas canvas) {
        float textSize = renderer.getLabelsTextSize();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);

        // X: the text labels inside the axis range, plus getXLabels() evenly spaced numbers.
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextAlign(renderer.getXLabelsAlign());
        float xBaseline = bottom + textSize;
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            double x = label.getKey();
            if (x >= renderer.getXAxisMin() && x <= renderer.getXAxisMax()) {
                canvas.drawText(label.getValue(), toX(x), xBaseline, paint);
            }
        }
        int xLabels = renderer.getXLabels();
        for (int i = 0; xLabels > 0 && i <= xLabels; i++) {
            double x = renderer.getXAxisMin() + i * (renderer.getXAxisMax() - renderer.getXAxisMin()) / xLabels;
            canvas.drawText(format(x), toX(x), xBaseline, paint);
        }

        // Y: getYLabels() steps from the axis minimum to its maximum, left of the axis.
        paint.setColor(renderer.getYLabelsColor());
        paint.setTextAlign(renderer.getYLabelsAlign());
        int yLabels = renderer.getYLabels();
        for (int i = 0; yLabels > 0 && i <= yLabels; i++) {
            double y = renderer.getYAxisMin() + i * (renderer.getYAxisMax() - renderer.getYAxisMin()) / yLabels;
            canvas.drawText(format(y), left - renderer.getYLabelsPadding(), toY(y) + textSize / 3, paint);
        }
    }

    private void drawTitles(Canvas canvas, int width, int height) {
        float textSize = renderer.getAxisTitleTextSize();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(renderer.getXTitle(), (left + right) / 2, height - textSize / 4, paint);

        canvas.save();
        canvas.rotate(-90, textSize, (top + bottom) / 2);
        canvas.drawText(renderer.getYTitle(), textSize, (top + bottom) / 2, paint);
        canvas.restore();
    }

    /**
     * Uses the renderer's X range as stored, even if it was never set (0 to 0, taken here as a
     * width of 1); AChartEngine instead works out an unset range from the series data.
     */
    private float toX(double x) {
        double range = renderer.getXAxisMax() - renderer.getXAxisMin();
        if (range == 0) {
            range = 1;
        }
        return (float) (left + (x - renderer.getXAxisMin()) / range * (right - left));
    }

    private float toY(double y) {
        double range = renderer.getYAxisMax() - renderer.getYAxisMin();
        if (range == 0) {
            range = 1;
        }
        return (float) (bottom - (y - renderer.getYAxisMin()) / range * (bottom - top));
    }

    /**
     * Whole numbers without decimals, others with one.
     */
    private static String format(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format("%.1f", value);
    }
}
