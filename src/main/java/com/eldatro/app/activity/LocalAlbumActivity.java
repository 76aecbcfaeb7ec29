/*
 * Shows a sticky-header grid of local videos or pictures and fills it when the scanner's callback
 * delivers results. It scans videos when the launching intent's "titleText" extra equals the
 * local_video string, and pictures otherwise. A tap opens the item, or toggles it in selection
 * mode; a long press enters selection mode and selects the pressed item. Selected items are kept
 * in map, keyed by grid position, and switchStatus, choiceAll, choiceNone and choiceOneItem keep
 * map in step with each GridItem's check flag. Deleting runs from the confirm dialog to a
 * START_DELETE message, then a progress dialog and a background MyDeleteRunnable, whose per-file
 * messages change the list on the main thread through mhandler.
 */
package com.eldatro.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.app.R;
import com.eldatro.app.adapter.PhotoStickyGridAdapter;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.GridItem;
import com.eldatro.app.stickyheadergridview.StickyGridHeadersGridView;
import com.eldatro.app.utils.LocalVideoAndPhotoScanner;
import com.eldatro.app.widget.NumberProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocalAlbumActivity extends Activity implements OnClickListener{
    private static final String TAG = "LocalAlbumActivity";
    private Context contex;
    private LinearLayout back;
    private TextView title;
    private TextView choice;  //选择功能按钮
    private StickyGridHeadersGridView gridView;
    private RelativeLayout deleteChoiceLayout;
    private ImageView shareBt;  //分享按钮
    private TextView allChoice;
    private ImageView deleteBt;
    private PhotoStickyGridAdapter adapter;
    private String titleText;
    private boolean isOnSelecte = false;  //在选择显示功能处于创开状态
    private boolean isChoosedAll = false;  //是否以选择全部
    private ArrayList<GridItem> listData;  //列表数据
    /**
     * Keys are positions in listData at the time of selection. The map stays null until selection
     * mode is first entered or all items are chosen, which is why callers null-check it.
     */
    private HashMap<Integer, GridItem> map; //选中的数据
    /**
     * Holds whichever dialog is open, either the confirm prompt or the delete progress dialog;
     * FILE_DELETED and END_DELETE read it to reach the progress bar and to close it.
     */
    private AlertDialog dialog;
    private MyDeleteRunnable deleteRunnable;
    /**
     * Message codes handled by mhandler: START_DELETE comes from the confirm button, FILE_DELETED
     * comes once per file from the worker thread, and END_DELETE comes when the worker stops.
     */
    private static final int START_DELETE = 0;
    private static final int END_DELETE = 1;
    private static final int FILE_DELETED = 2;
    
    /**
     * A null or empty scan result leaves the current list untouched. Otherwise the same ArrayList
     * object that was given to the adapter in initPicData is refilled rather than replaced, so
     * notifyDataSetChanged shows the new items.
     */
    private LocalVideoAndPhotoScanner.ScanCompleteCallBack myCallBack = 
            new LocalVideoAndPhotoScanner.ScanCompleteCallBack(){
        @Override
        public void scanComplete(ArrayList<GridItem> datas) {
            if (datas != null && datas.size() > 0) {
                listData.clear();
                
                listData.addAll(datas);
                adapter.notifyDataSetChanged();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_album_video_layout);
        contex = this;
        back = (LinearLayout)findViewById(R.id.local_album_video_pre);
        title = (TextView)findViewById(R.id.local_album_video_title_text);
        choice = (TextView)findViewById(R.id.local_album_video_choice);
        gridView = (StickyGridHeadersGridView)findViewById(R.id.local_album_video_gridview);
        deleteChoiceLayout = (RelativeLayout)findViewById(R.id.local_album_video_delete_choice_layout);
        shareBt = (ImageView)findViewById(R.id.local_album_video_share);
        allChoice = (TextView)findViewById(R.id.local_album_video_all_choice);
        deleteBt = (ImageView)findViewById(R.id.local_album_video_delete);
        
        back.setOnClickListener(this);
        choice.setOnClickListener(this);
        shareBt.setOnClickListener(this);
        allChoice.setOnClickListener(this);
        deleteBt.setOnClickListener(this);
        
        // Must run after the views are found, since it sets the title text and the grid's adapter.
        initPicData();
        
        gridView.setOnItemClickListener(imgClick);
        gridView.setOnItemLongClickListener(imgLongClick);
    }
    
    /**
     * Builds the empty list and adapter before the scan starts, so the scan callback always has a
     * list and an adapter to fill.
     */
    private void initPicData(){
        titleText = getIntent().getStringExtra("titleText");
        title.setText(titleText);
        listData = new ArrayList<GridItem>();
        adapter = new PhotoStickyGridAdapter(contex, listData);
        gridView.setAdapter(adapter);
        LocalVideoAndPhotoScanner imageScanner = null;
        // scanner type: 0 scans videos, 1 scans pictures
        if(getString(R.string.local_video).equals(titleText)){
            imageScanner = new LocalVideoAndPhotoScanner(contex, 0);
        }else{
            imageScanner = new LocalVideoAndPhotoScanner(contex, 1);
        }
        imageScanner.setCallBack(myCallBack);
        imageScanner.scanImages();
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.local_album_video_pre:
            finish();
            break;
        case R.id.local_album_video_choice:
            // Passing the current flag makes switchStatus act as a toggle: true leaves selection
            // mode and false enters it.
            switchStatus(isOnSelecte);
            break;
        case R.id.local_album_video_all_choice:
            if(isChoosedAll){//如果以全选，设置不选
                choiceNone();
            }else{
                choiceAll();
            }
            break;
        case R.id.local_album_video_delete:
            // map is null until selection mode has been entered once, so the check also covers a
            // delete tap before any selection.
            if(map != null && map.size() > 0){
                showDeleteNoteDialog(getString(R.string.delete_item_confirm_text));
                
            }else{
                Toast.makeText(this, R.string.select_item_delete, 
                        Toast.LENGTH_SHORT).show();
            }
            break;

        default:
            break;
        }
    }
    
    /**
     * Acts only outside selection mode, where it enters the mode and selects the pressed cell.
     * Inside selection mode it does nothing, but it still returns true so the long press is
     * consumed.
     */
    private OnItemLongClickListener imgLongClick = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            if(!isOnSelecte){
                switchStatus(isOnSelecte);
                choiceOneItem(view, position);
            } 
            return true;
        }
    };
    
    /**
     * Toggles one cell by changing its view directly (check mark and gray tint) rather than
     * refreshing the adapter, then flips the item's flag and adds or removes its position in map.
     * Unchecking always clears the all-chosen state. Checking sets that state only when map's size
     * reaches the list's size; for example, checking the last of 5 items gives 5 == 5, and the
     * button switches to none_choice.
     */
    private void choiceOneItem(View view, int position){
        GridItem item = listData.get(position);
        if(item.isCheck()){
            view.findViewById(R.id.local_album_pic_check_img).setVisibility(View.GONE);
            ImageView imgView = (ImageView)(view.findViewById(R.id.local_album_pic));
            imgView.clearColorFilter();
            
            item.setCheck(false);
            isChoosedAll = false;
            allChoice.setText(R.string.all_choice);
            map.remove(position);
        }else{
            view.findViewById(R.id.local_album_pic_check_img).setVisibility(View.VISIBLE);
            ImageView imgView = (ImageView)(view.findViewById(R.id.local_album_pic));
            imgView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            
            item.setCheck(true);
            map.put(position, item);
            
            if(map.size() == listData.size()){
                isChoosedAll = true;
                allChoice.setText(R.string.none_choice);
            }
        }
    }
    
    /**
     * Outside selection mode, a video opens in the player with only the tapped path. A picture
     * opens the pager with the whole list and the tapped position, so the user can swipe through
     * the other pictures.
     */
    private OnItemClickListener imgClick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            if(isOnSelecte){
                choiceOneItem(view, position);
            }else{
                Intent intent = new Intent();
                if( getString(R.string.local_video).equals(titleText) ){
                    intent.putExtra("path", listData.get(position).getPath());
                    intent.setClass(LocalAlbumActivity.this, LocalVideoPlayActivity.class);
                }else{
                    // The ArrayList goes in as a Serializable extra, and the pager reads it back
                    // with getSerializableExtra.
                    intent.putExtra("data", listData);
                    intent.putExtra("position", position);
                    intent.setClass(LocalAlbumActivity.this, LocalAlbumViewPagerActivity.class);
                }
                startActivity(intent);
            }
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back, which leaves selection mode before it closes the screen; other keys get
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(isOnSelecte){
                switchStatus(isOnSelecte);
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * switchStatus(true) leaves selection mode: it unchecks every selected item, redraws the grid
     * once, empties map and hides the action bar. switchStatus(false) enters the mode with an
     * empty map, creating it if it is still null, and resets the all-choice button.
     */
    private void switchStatus(boolean choiceOrCancel){
        if(choiceOrCancel){
            isOnSelecte = false;
            if(map != null && map.size() > 0){
                Iterator<Entry<Integer, GridItem>> iterator = map.entrySet().iterator();
                while(iterator.hasNext()){
                    Entry<Integer, GridItem> entry = iterator.next();
                    Integer position = entry.getKey();
                    listData.get(position).setCheck(false);
                }
                adapter.notifyDataSetChanged();
                map.clear();
            }
            deleteChoiceLayout.setVisibility(View.GONE);
            choice.setText(R.string.choice);
        }else{
            isOnSelecte = true;
            if(map == null){
                map = new HashMap<Integer, GridItem>();
            }else{
                map.clear();
            }
            isChoosedAll = false;
            allChoice.setText(R.string.all_choice);
            deleteChoiceLayout.setVisibility(View.VISIBLE);
            choice.setText(R.string.cancel);
        }
    }
    
    /**
     * Rebuilds map so that each index from 0 to size-1 maps to its item; for example, 3 items give
     * keys 0, 1 and 2. A single notifyDataSetChanged then redraws every cell with its check state.
     */
    private void choiceAll(){
        if(map == null){
            map = new HashMap<Integer, GridItem>();
        }else{
            map.clear();
        }
        for (int i = 0; i < listData.size(); i++) {
            GridItem item = listData.get(i);
            item.setCheck(true);
            map.put(i, item);
        }
        isChoosedAll = true;
        allChoice.setText(R.string.none_choice);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Unchecks each item whose position is in map, then redraws the grid once. With nothing
     * selected, it only resets the button and flag.
     */
    private void choiceNone(){
        isChoosedAll = false;
        allChoice.setText(R.string.all_choice);
        if(map != null && map.size() > 0){
            Iterator<Entry<Integer, GridItem>> iterator = map.entrySet().iterator();
            while(iterator.hasNext()){
                Entry<Integer, GridItem> entry = iterator.next();
                Integer position = entry.getKey();
                listData.get(position).setCheck(false);
            }
            adapter.notifyDataSetChanged();
            map.clear();
        }
    }
    
    /**
     * Sizes the dialog to 80% of the screen width stored in AppApplication; for example, a width
     * of 1080 px gives 864. Confirm posts START_DELETE instead of deleting directly. The message
     * is handled only after this click returns, so this dialog is dismissed and the field is
     * nulled before the progress dialog takes the field over.
     */
    private void showDeleteNoteDialog(String contentStr){
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.wifi_note_dialog_layout);
        TextView contentText = (TextView)window.findViewById(R.id.note_content_text);
        TextView cancel = (TextView)window.findViewById(R.id.note_cancel);
        TextView confirm = (TextView)window.findViewById(R.id.note_confirm);
        contentText.setText(contentStr);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        LayoutParams lp = window.getAttributes();
        lp.width = (int)(AppApplication.getInstance().screenSize.x * 0.8);
        window.setAttributes(lp);
        cancel.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
            }
        });
        
        confirm.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                mhandler.sendEmptyMessage(START_DELETE);
                dialog.dismiss();
                dialog = null;
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }
    
    /**
     * The progress bar's maximum is the number of selected items, and a new MyDeleteRunnable runs
     * on the application's executor. Back presses and outside touches cannot close this dialog.
     * Its cancel button only sets the runnable's flag; the worker then stops after the current
     * file and sends END_DELETE, which closes the dialog.
     */
    private void showDeleteProgressDialog(){
        deleteRunnable = new MyDeleteRunnable();
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.ondelete_note_dialog_layout);
        NumberProgressBar process = (NumberProgressBar)window.findViewById(R.id.ondelete_note_progress);
        TextView cancel = (TextView)window.findViewById(R.id.ondelete_note_cancel);
        process.setMax(map.size());
        process.setProgress(0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        LayoutParams lp = window.getAttributes();
        lp.width = (int)(AppApplication.getInstance().screenSize.x * 0.8);
        window.setAttributes(lp);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRunnable.setCancel(true);
            }
        });
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        AppApplication.getInstance().getExec().execute(deleteRunnable);
    }
    
    /**
     * Each pass takes the first entry from a fresh iterator over map, deletes the media file and
     * its local thumbnail, reports the result, and then removes the entry. The loop therefore ends
     * when map is empty or when the cancel flag is set.
     */
    private class MyDeleteRunnable implements Runnable{
        
        private AtomicBoolean isCancel = new AtomicBoolean(false);
        public MyDeleteRunnable(){
            
        }
        @Override
        public void run() {
            int curFile = 0;
            while(!isCancel.get()){
                Iterator<Entry<Integer, GridItem>> iterator = map.entrySet().iterator();
                if(iterator.hasNext()){
                    Entry<Integer, GridItem> entry = iterator.next();
                    Integer position = entry.getKey();
                    GridItem item = entry.getValue();
                    File file = new File(item.getPath());
                    // A file that no longer exists counts as deleted, so its item is still dropped
                    // from the list; only a failed File.delete() keeps the item.
                    boolean deleted = true;
                    if(file != null && file.exists()){
                        deleted = file.delete();
                    }
                    file = new File(item.getLocalThumbnailPath());
                    if(file != null && file.exists()){
                        // The thumbnail's result is not reported; arg2 reflects only the main
                        // file.
                        file.delete();
                    }
                    // arg1 carries the running count; for example, the third file sends 3, which
                    // the handler writes directly into the progress bar.
                    ++curFile;
                    Message msg = mhandler.obtainMessage();
                    msg.what = FILE_DELETED;
                    msg.arg1 = curFile;
                    msg.arg2 = deleted ? 1 : 0;
                    msg.obj = item;
                    mhandler.sendMessage(msg);
                    // Removing the entry after the message is sent is what lets the next pass's
                    // iterator yield a different entry.
                    map.remove(position);
                } else {
                    // An empty map also ends the loop through this flag, so a normal finish and a
                    // cancel both reach END_DELETE.
                    isCancel.set(true);
                }
            }
            mhandler.sendEmptyMessage(END_DELETE);
        }
        
        public void setCancel(boolean cancel){
            isCancel.set(cancel);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so every list, adapter and
     * dialog change triggered by the worker runs there.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
            case START_DELETE:
                // Checked again because the selection may have changed between the confirm tap and
                // this message.
                if(map != null && map.size() > 0){
                    showDeleteProgressDialog();
                }
                break;
            case END_DELETE:
                // After a delete, any items still left in map are unchecked and cleared. The grid
                // is redrawn in every case so that removed items disappear.
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                    deleteRunnable = null;
                    for(GridItem item : map.values()){
                        item.setCheck(false);
                    }
                    map.clear();
                }
                adapter.notifyDataSetChanged();
                break;
            case FILE_DELETED:
                NumberProgressBar process = (NumberProgressBar)
                dialog.getWindow().findViewById(R.id.ondelete_note_progress);
                process.setProgress(msg.arg1);
                // The cast makes this call ArrayList.remove(Object) rather than remove(int). An
                // item whose file could not be deleted stays in the grid and is only unchecked.
                if(msg.arg2 == 1){
                    listData.remove((GridItem)msg.obj);
                }else{
                    ((GridItem)msg.obj).setCheck(false);
                }
                break;
            default:
                break;
            }
            return true;
        }
    });
}
