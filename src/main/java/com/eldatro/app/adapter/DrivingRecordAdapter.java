/*
 * Shows driving records in a ListView, converting each record's UTC start and end times to local
 * time, deriving a duration in minutes, and filling in start and end addresses by reverse
 * geocoding their coordinates on a pool of three worker threads. getView queues a DownladAddress
 * task for each address that is still null. The task posts its result to mHandler, which writes
 * the address into the record and redraws only that row through updateView. A generation counter,
 * raised by clearDateInList, tags every request so that replies meant for a cleared list are
 * ignored. The row arithmetic assumes the ListView has one header view before the data rows.
 */
package com.eldatro.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.eldatro.app.R;
import com.eldatro.app.bean.DrivingRecord;
import com.eldatro.app.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.maxt.util.Date;
import net.maxt.util.Timespan;

public class DrivingRecordAdapter extends BaseAdapter {
    private List<DrivingRecord> drivingRecords = new ArrayList<DrivingRecord>();
    private LayoutInflater mInflater;
    private Context mContext;
    private GeocodeSearch geocoderSearch;
    private ExecutorService executorService;
    private ListView listView;
    /**
     * Counts how many times the list has been cleared; each DownladAddress copies it when it is
     * built, and the handler compares that copy with the current value.
     */
    private int generation;
    /**
     * The handler uses the looper of the thread that builds the adapter, so record updates and row
     * refreshes run there. Each message holds arg1 = index into drivingRecords, arg2 = 0 for start
     * or 1 for end, what = the list generation the request was made for, and obj = the address.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only a non-null address is ever posted, so in practice this replaces an empty reply
            // with a fixed fallback text rather than leaving the row blank.
            String address = (String) msg.obj;
            if (address == null || "".equalsIgnoreCase(address))
                address="无法获取地址";
            int position = msg.arg1;
            int startOrEnd = msg.arg2;
            Log.d("DrivingRecord", "handler address is " + address);
            // The list may have been cleared or shortened while the request ran, so a reply from
            // an earlier list or an index outside it is dropped.
            if (msg.what == generation && drivingRecords.size() > position) {
                DrivingRecord record = drivingRecords.get(position);
                if (startOrEnd == 0)
                    record.setStartAddress(address);
                else if (startOrEnd == 1)
                    record.setEndAddress(address);
                // The record was already changed in place, so this puts the same object back at
                // the same index.
                drivingRecords.set(position, record);
                // Only the address views of the affected row are touched, rather than rebinding
                // every visible row with notifyDataSetChanged.
                updateView(position);
            }
            return true;
        }
    });

    /**
     * Maps a data index to a ListView child: list positions are one higher because of the header,
     * and children are counted from the first visible position. For example, record 4 with first
     * visible position 3 is list position 5 and child index 2. Rows that are off screen are
     * skipped and pick up the stored address when getView binds them later.
     */
    private void updateView(int position) {
        DrivingRecord record = drivingRecords.get(position);
        int visibleFirstPosi = listView.getFirstVisiblePosition();
        int visibleLastPosi = listView.getLastVisiblePosition();
        int firstPadding = 1;// header view
        if ((position + firstPadding) >= visibleFirstPosi
                && (position + firstPadding) <= visibleLastPosi) {
            // 得到要更新的item的view
            View view = listView.getChildAt(position + firstPadding
                    - visibleFirstPosi);
            Object tag = view.getTag();
            // The tag check makes sure the child is a row built by getView, which carries a
            // ViewHolder, and not some other view.
            if (tag instanceof ViewHolder) {
                ViewHolder vh = (ViewHolder) tag;

                vh.startAddress.setText(record.getStartAddress());
                vh.endAddress.setText(record.getEndAddress());

            }

        }
    }

    /**
     * The ListView is kept so that updateView can find row views. One geocoder is shared by all
     * tasks, and the fixed pool limits lookups to three at a time.
     */
    public DrivingRecordAdapter(Context context, ListView listView) {
        this.mContext = context;
        this.listView = listView;
        mInflater = LayoutInflater.from(mContext);
        geocoderSearch = new GeocodeSearch(mContext);
        executorService = Executors.newFixedThreadPool(3);
    }

    /**
     * Raising the generation makes the handler drop pending replies whose indices point into the
     * old list. The view is not notified here; the next addDataToList call does that.
     */
    public void clearDateInList() {
        if (drivingRecords != null) drivingRecords.clear();
        generation++;
    }

    /**
     * Records are only appended, so lookups already queued for the current generation still refer
     * to the right indices.
     */
    public void addDataToList(List<DrivingRecord> records) {
        drivingRecords.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return drivingRecords == null ? 0 : drivingRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return drivingRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.activity_driving_record_item, parent, false);
            vh = new ViewHolder();
            vh.startTime = (TextView) convertView
                    .findViewById(R.id.start_time_driving_record);
            vh.endTime = (TextView) convertView
                    .findViewById(R.id.end_time_driving_record);
            vh.startAddress = (TextView) convertView
                    .findViewById(R.id.start_address_driving_record);
            vh.endAddress = (TextView) convertView
                    .findViewById(R.id.end_address_driving_record);
            vh.mileage = (TextView) convertView
                    .findViewById(R.id.mileage_driving_record);
            vh.duration = (TextView) convertView
                    .findViewById(R.id.duration_driving_record);
            vh.fuel = (TextView) convertView
                    .findViewById(R.id.fuel_driving_record);
            vh.averageFuel = (TextView) convertView
                    .findViewById(R.id.average_fuel_driving_record);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        DrivingRecord record = drivingRecords.get(position);

        // A missing time stays 0, and that 0 is what gets formatted as the local time. The local
        // strings and the duration taken from the difference are written back to the record on
        // every bind; for example, a 10:00 start and a 10:45 end differ by 2,700,000 ms, which is
        // 45 minutes.
        long startTime = 0;
        if (record.getStartTime() != null) {
            Date startDate = Date.parseDate(DateUtil.utc2Local(record
                    .getStartTime()));
            startTime = startDate.getTime();
        }
        record.setLocalStartTime(new Date(startTime).toMidDate());

        long endTime = 0;
        if (record.getEndTime() != null) {
            Date endDate = Date.parseDate(DateUtil.utc2Local(record.getEndTime()));
            endTime = endDate.getTime();
        }
        record.setLocalEndTime(new Date(endTime).toMidDate());
        Timespan span = new Timespan(endTime - startTime);
        record.setDurationMin(span.totalMinutes());

        vh.startTime.setText(record.getLocalStartTime());
        vh.endTime.setText(record.getLocalEndTime());
        // Mileage is truncated to a whole number, and the two fuel figures are shown to one
        // decimal place.
        vh.mileage.setText(String.format("%d", (int) record.getMileage()));
        vh.duration.setText(String.format("%d", record.getDurationMin()));
        vh.fuel.setText(String.format("%.1f", record.getFuelCons()));
        vh.averageFuel.setText(String.format("%.1f", record.getAvgFuelCons()));

        // An address is set only when a reply arrives, so each bind of a row whose address is
        // still null queues another lookup.
        if (record.getStartAddress() != null)
            vh.startAddress.setText(record.getStartAddress()==null?"":record.getStartAddress());
        else {
            LatLonPoint latlonPoint = new LatLonPoint(record.getStartLat(),
                    record.getStartLng());
            // The 0 here, and the 1 used for the end address, become arg2 in the message, which
            // the handler uses to choose the field to set.
            DownladAddress downladAddress = new DownladAddress(mContext,
                    latlonPoint, 0, position);
            downladAddress.setHandler(mHandler);
            executorService.execute(downladAddress);
        }

        if (record.getEndAddress() != null)
            vh.endAddress.setText(record.getEndAddress()==null?"":record.getEndAddress());
        else {
            LatLonPoint latlonPoint = new LatLonPoint(record.getEndLat(),
                    record.getEndLng());
            DownladAddress downladAddress = new DownladAddress(mContext,
                    latlonPoint, 1, position);
            downladAddress.setHandler(mHandler);
            executorService.execute(downladAddress);
        }

        return convertView;
    }

    /**
     * Runs on a pool thread: it performs the reverse geocode synchronously and hands the result
     * back to the handler's thread as a Message.
     */
    private class DownladAddress implements Runnable {

        private Context mContext;
        private int position;
        private int startOrEnd;
        private LatLonPoint latlonPoint;
        private String address;
        private Handler mHandler;
        /**
         * This is set when the task is built in getView, so it records the list generation at the
         * moment the request was made.
         */
        private int requestGeneration = generation;

        public DownladAddress(Context context, LatLonPoint latlonPoint,
                              int startend, int position) {
            this.mContext = context;
            this.latlonPoint = latlonPoint;
            this.startOrEnd = startend;
            this.position = position;
        }

        public void setHandler(Handler handler) {
            mHandler = handler;
        }

        @Override
        public void run() {
            getAddress(latlonPoint);
        }

        /**
         * 响应逆地理编码
         */
        public void getAddress(LatLonPoint latLonPoint) {
            Log.d("DrivingRecord", "adapter lat lng" + latLonPoint.toString());
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                    GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            try {
                // getFromLocation blocks until the reply comes back, which is why it runs on the
                // pool rather than on the thread that builds the rows. If it fails, the error is
                // only printed, address stays null and nothing is posted.
                RegeocodeAddress regeoAddress = geocoderSearch
                        .getFromLocation(query);
                address = regeoAddress.getFormatAddress();
                Log.d("DrivingRecord", "adapter address is" + address);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (address != null) {

                Message msg = mHandler.obtainMessage();

                msg.arg1 = position;
                msg.arg2 = startOrEnd;
                // what carries the request's generation so that the handler can check it against
                // the current one.
                msg.what = requestGeneration;
                msg.obj = address;

                mHandler.sendMessage(msg);
            }

        }

    }

    /**
     * Caches the row's TextViews in the row's tag, so that recycled rows and updateView skip the
     * findViewById lookups.
     */
    public static class ViewHolder {
        public TextView startTime;
        public TextView endTime;
        public TextView startAddress;
        public TextView endAddress;
        public TextView mileage;
        public TextView duration;
        public TextView fuel;
        public TextView averageFuel;

    }
}
