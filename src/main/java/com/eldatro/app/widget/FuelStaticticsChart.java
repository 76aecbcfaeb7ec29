/*
 * Builds an AChartEngine time chart of fuel use per hundred kilometres from a list of string maps
 * with "x" and "y" keys. The chart covers either one month, with days on the x axis, or one year,
 * with months. getFuelStaticticsChartGraphicalView parses the points and tracks the largest y. It
 * then calls initRandererBasicProperty to set up the shared multi-series renderer (axis ranges,
 * labels, and sizes scaled by display density), adds one styled line series and returns the view.
 * The dataset and renderer are fields, so every call on the same instance appends another series
 * and series renderer to them.
 */
package com.eldatro.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.eldatro.app.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class FuelStaticticsChart {

	private boolean isNoData=false;
	private Context mContext;
	/**
	 * Supplies the month whose length sets the x-axis range; it must be assigned before
	 * initRandererBasicProperty runs, as getFuelStaticticsChartGraphicalView does.
	 */
	private Date date;

	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset(); // 多系列
	private XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

	/**
	 * The y axis tops out at maxY + 3, so a largest value of 7.2 gives 10.2. isMonth chooses
	 * between the day range and the month range on the x axis.
	 */
	private void initRandererBasicProperty(Context context, boolean isMonth, double maxY){
		
		float scaledDensity = this.getDisplayMetrics(context).scaledDensity;

		renderer.setXTitle(isMonth?"时间(天)":"时间(月)");
		renderer.setYTitle("百公里油耗(升/百公里)");
		renderer.setAxesColor(context.getResources().getColor(R.color.black));
		renderer.setLabelsColor(context.getResources().getColor(R.color.black));
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(context.getResources().getColor(R.color.white)); //设置背景颜色
		renderer.setMarginsColor(context.getResources().getColor(R.color.white));
		renderer.setYLabels(10); //y轴的刻度。
		 renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setXLabelsColor(context.getResources().getColor(R.color.grey));
		renderer.setYLabelsAlign(Paint.Align.CENTER);
		// Padding, text sizes, point size and margins are all multiplied by scaledDensity, so they
		// follow the screen density and the user's font scale.
		renderer.setYLabelsPadding(10*scaledDensity);
		renderer.setYLabelsColor(0, context.getResources().getColor(R.color.grey));
		renderer.setYAxisMin(0.0);//Y轴最小坐标
		renderer.setYAxisMax(3+maxY);
		
		renderer.setXAxisMin(0.0);
		
		Calendar aCalendar = Calendar.getInstance(Locale.CHINA);
		aCalendar.setTime(date);
		// Number of days in date's month; for example, a 28-day February ends the x axis at 28.5.
		// Year mode ends it at 12.5, leaving half a slot after month 12.
		int day = aCalendar.getActualMaximum(Calendar.DATE);
		renderer.setXAxisMax(isMonth?day+0.5:12.5);
		
		int max = isMonth?31:13;
		int lableTimes = isMonth?3:1; //label显示的间隔
		// Month mode labels 0, 3, 6 … 30 (i stays below 31), and year mode labels every value from
		// 0 to 12. setXLabels(0) then turns off the automatic numeric labels, so only these text
		// labels appear.
		for(int i=0;i<max;i++){
			if(i%lableTimes == 0)
			renderer.addXTextLabel(i, String.valueOf(i));
		}
		renderer.setXLabels(0);
		
		renderer.setAxisTitleTextSize(15*scaledDensity);
		renderer.setChartTitleTextSize(25*scaledDensity);
		renderer.setLabelsTextSize(15*scaledDensity);
		renderer.setLegendTextSize(15*scaledDensity);
		renderer.setPointSize(2*scaledDensity);
 
		renderer.setMargins(new int[]{(int)(20*scaledDensity), (int)(40*scaledDensity), (int)(15*scaledDensity), (int)(20*scaledDensity)}); //设置坐标轴与图之间的距离(上，左，下，右)
 
		renderer.setShowGrid(false);
		renderer.setShowLegend(false);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
	}

	public GraphicalView getFuelStaticticsChartGraphicalView(Context context,
			List<Map<String, String>> list, boolean isMonth, Date date) {
		
		
		double maxY = 0.0d;
		mContext=context;
		this.date=date;
		TimeSeries data = new TimeSeries("");
		
		// Each map needs "x" as an integer string and "y" as a decimal string; a missing or
		// non-numeric value throws while parsing.
		if(list!=null&&list.size()>0){
			int size=list.size();
			for(int i=0; i<size; i++) {
				String x = list.get(i).get("x");
				String y = list.get(i).get("y");
				
				// maxY starts at 0, so a list of only negative values still leaves the y axis
				// ending at 3.
				maxY = Math.max(maxY, Double.valueOf(y));
				data.add(Integer.valueOf(x), Double.valueOf(y));
			}		
		} else {
			// With a null or empty list, a single point (0,0) is plotted and the y axis spans 0 to
			// 13.
			maxY = 10;
			data.add(0, 0);
		}

		this.initRandererBasicProperty(context, isMonth, maxY);

		// This local per-series renderer shadows the field, which is why the multi-series renderer
		// is reached through this.renderer below.
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(Color.parseColor("#12b7f5")); //设置折线颜色
		renderer.setPointStrokeWidth(5f);
		renderer.setPointStyle(PointStyle.CIRCLE); //点的风格。如小圆滴、方形、X状等
		renderer.setFillPoints(true);

		XYSeriesRenderer.FillOutsideLine fillOutsideLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL); //填充的范围
		fillOutsideLine.setColor(Color.parseColor("#ff8a9f"));
		renderer.addFillOutsideLine(fillOutsideLine);

		dataset.addSeries(data);
		 
		this.renderer.addSeriesRenderer(renderer); //可以添加一个或者多个渲染器  添加多个集合只需添加多个渲染器即可
		
		GraphicalView graphicalView = ChartFactory.getTimeChartView(context, dataset, this.renderer, null);
		
		return graphicalView;
	}

	/**
	 * Reads the metrics of the default display through WindowManager; only scaledDensity is used
	 * by the caller.
	 */
	private DisplayMetrics getDisplayMetrics(Context context){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}


}
