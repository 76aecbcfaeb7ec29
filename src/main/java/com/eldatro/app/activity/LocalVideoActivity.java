/*
 * Lists local videos in a sticky-header grid, opens a tapped video in another app, and in
 * selection mode deletes the checked files with a progress dialog. The scanner callback fills
 * listData, which the adapter shows. Clicks and long-presses check items and record them in map,
 * keyed by position. Confirming a delete posts START_DELETE, which opens the progress dialog and
 * runs MyDeleteRunnable on the application executor. The worker drains map, posting FILE_DELETED
 * per file and then END_DELETE, so map is shared between the worker and the main thread, where the
 * handler updates the bar, the list and the selection.
 */
package com.eldatro.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.app.R;
import com.eldatro.app.adapter.VideoStickyGridAdapter;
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

public class LocalVideoActivity extends Activity implements OnClickListener
{
	private static final String TAG = "LocalAlbumActivity";

	private TextView title;
	private TextView choice;
	private StickyGridHeadersGridView gridView;
	private ArrayList<GridItem> listData;
	private VideoStickyGridAdapter adapter;
	private Context contex;
	/**
	 * True while in selection mode; item clicks then toggle checks instead of opening the video.
	 */
	private boolean isOnSelecte = false;
	
	private RelativeLayout deleteChoiceLayout;
	private LinearLayout back;
	private ImageView shareBt;
	private TextView allChoice;
	/**
	 * Tracks whether every item is checked; it picks between select-all and clear on the
	 * all-choice button and sets that button's label.
	 */
	private boolean isChoosedAll = false;
	private ImageView deleteBt;
	/**
	 * Holds the dialog on screen, first the confirmation and then the progress dialog;
	 * FILE_DELETED and END_DELETE read it as the progress dialog.
	 */
	private AlertDialog dialog;
	
	/**
	 * Maps listData positions, as they were when selected, to the checked items. It is created on
	 * entering selection mode, on select-all or on the first pick after a delete, and becomes null
	 * after a delete finishes.
	 */
	private HashMap<Integer, GridItem> map;
	
	/**
	 * Message codes for mhandler: the confirm button posts START_DELETE, and the worker posts one
	 * FILE_DELETED per file and one END_DELETE at the end.
	 */
	private static final int START_DELETE = 0;
	private static final int END_DELETE = 1;
	private static final int FILE_DELETED = 2;
	private MyDeleteRunnable deleteRunnable;
	
	private LocalVideoAndPhotoScanner.ScanCompleteCallBack myCallBack = new LocalVideoAndPhotoScanner.ScanCompleteCallBack()
	{

		@Override
		public void scanComplete(ArrayList<GridItem> datas)
		{
			// A null or empty scan result leaves the current list and adapter as they are.
			if (datas != null && datas.size() > 0)
			{
				listData.clear();
				listData.addAll(datas);
				adapter.notifyDataSetChanged();
			}
		}
	};

	private OnItemLongClickListener imgLongClick = new OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// A long-press outside selection mode enters it, because switchStatus(false) turns
			// selection on, and checks the pressed item; inside selection mode it does nothing,
			// and returning true marks the event handled either way.
			if (!isOnSelecte)
			{
				switchStatus(isOnSelecte);
				choiceOneItem(view, position);
			}
			return true;
		}
	};

	private OnItemClickListener imgClick = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (isOnSelecte)
			{
				choiceOneItem(view, position);
			}
			else
			{
				Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_VIEW);
		        Uri data = Uri.fromFile(new File(listData.get(position).getPath()));
		        intent.setDataAndType(data, "video/*");
		        startActivity(intent);
			}
		}
	};

	/**
	 * The handler is built on the thread that constructs the activity, the main thread, so
	 * messages posted by the delete worker touch views there.
	 */
	private Handler mhandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case START_DELETE:
				// The progress dialog opens only when something is still selected.
				if (map != null && map.size() > 0)
				{
					showDeleteProgressDialog();
				}
				break;
			case END_DELETE:
				// The reset runs only while the progress dialog is showing; items left in map
				// after a cancel are unchecked, and map becomes null so the next pick recreates
				// it. The adapter is refreshed in every case so removed and unchecked items
				// redraw.
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
					deleteRunnable = null;
					for (GridItem item : map.values())
					{
						item.setCheck(false);
					}
					map.clear();
					map = null;
				}
				adapter.notifyDataSetChanged();
				break;
			case FILE_DELETED:
				// arg1 is the worker's running count, so the bar climbs one step per file toward
				// the max set to map.size().
				NumberProgressBar progress = (NumberProgressBar) dialog.getWindow().findViewById(R.id.ondelete_note_progress);
				progress.setProgress(msg.arg1);
				// The GridItem cast selects remove(Object). Without it, the call would remove by
				// index instead of by item. arg2 0 marks a file that could not be deleted; its item
				// stays and is unchecked.
				if (msg.arg2 == 1)
				{
					listData.remove((GridItem)msg.obj);
				}
				else
				{
					((GridItem)msg.obj).setCheck(false);
				}
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_album_video_layout);
		// initViews must run first, since initPicData uses title and contex, which it sets.
		initViews();
		initPicData();
		gridView.setOnItemClickListener(imgClick);
		gridView.setOnItemLongClickListener(imgLongClick);
	}

	private void initViews()
	{
		contex = this;
		back = (LinearLayout) findViewById(R.id.local_album_video_pre);
		title = (TextView) findViewById(R.id.local_album_video_title_text);
		choice = (TextView) findViewById(R.id.local_album_video_choice);
		gridView = (StickyGridHeadersGridView) findViewById(R.id.local_album_video_gridview);
		
		deleteChoiceLayout = (RelativeLayout) findViewById(R.id.local_album_video_delete_choice_layout);
		shareBt = (ImageView) findViewById(R.id.local_album_video_share);
		allChoice = (TextView) findViewById(R.id.local_album_video_all_choice);
		deleteBt = (ImageView) findViewById(R.id.local_album_video_delete);
		
		
		back.setOnClickListener(this);
		choice.setOnClickListener(this);
		shareBt.setOnClickListener(this);
		allChoice.setOnClickListener(this);
		deleteBt.setOnClickListener(this);
	}

	private void initPicData()
	{
		title.setText(R.string.local_video);
		listData = new ArrayList<GridItem>();
		adapter = new VideoStickyGridAdapter(contex, listData);
		gridView.setAdapter(adapter);
		// Results arrive through myCallBack, which replaces the contents of listData and refreshes
		// the adapter.
		LocalVideoAndPhotoScanner imageScanner = new LocalVideoAndPhotoScanner(contex, 0);
		imageScanner.setCallBack(myCallBack);
		imageScanner.scanImages();
	}

	private void choiceOneItem(View view, int position)
	{
		// Toggles the item at position, updating the pressed cell directly with the check mark and
		// a gray multiply filter instead of refreshing the adapter, and keeps map and the
		// all-choice label in step. With 3 items and 2 checked, checking the third makes
		// map.size() 3 equal listData.size() 3, so the label turns to none_choice; unchecking any
		// item clears isChoosedAll.
		if (map == null)
		{
			map = new HashMap<Integer, GridItem>();
		}
		GridItem item = listData.get(position);
		if (item.isCheck())
		{
			view.findViewById(R.id.local_video_pic_check_img).setVisibility(View.GONE);
			((ImageView)view.findViewById(R.id.local_video_pic)).clearColorFilter();
			item.setCheck(false);
			isChoosedAll = false;
			allChoice.setText(R.string.all_choice);
			map.remove(position);
		}
		else
		{
			view.findViewById(R.id.local_video_pic_check_img).setVisibility(View.VISIBLE);
			((ImageView)view.findViewById(R.id.local_video_pic)).setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			item.setCheck(true);
			map.put(position, item);
			if (map.size() == listData.size())
			{
				isChoosedAll = true;
				allChoice.setText(R.string.none_choice);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.local_album_video_pre:
			this.finish();
			break;
		case R.id.local_album_video_choice:
			switchStatus(isOnSelecte);
			break;
		case R.id.local_album_video_all_choice:
			if (isChoosedAll)
			{
				choiceNone();
			}
			else
			{
				choiceAll();
			}
			break;
		case R.id.local_album_video_delete:
			// Confirmation is asked only when map holds entries; otherwise a toast asks the user
			// to select items.
			if (map != null && map.size() > 0)
			{
				showDeleteNoteDialog(getString(R.string.delete_item_confirm_text));
			}
			else
			{
				Toast.makeText(this, R.string.select_item_delete, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back first leaves selection mode; only a back press outside it finishes the
			// activity.
			if (isOnSelecte)
			{
				switchStatus(isOnSelecte);
			}
			else
			{
				this.finish();
			}
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private void switchStatus(boolean choiceOrCancel)
	{
		// The argument is the current mode: true leaves selection mode, unchecking each item whose
		// position is a key in map, and false enters it with an empty map and the select-all label
		// reset.
		if (choiceOrCancel)
		{
			isOnSelecte = false;
			if (map != null && map.size() > 0)
			{
				Iterator<Entry<Integer, GridItem>> ite = map.entrySet().iterator();
				while(ite.hasNext())
				{
					Entry<Integer, GridItem> entry = ite.next();
					Integer position = entry.getKey();
					GridItem item = listData.get(position);
					item.setCheck(false);
				}
				adapter.notifyDataSetChanged();
				map.clear();
			}
			deleteChoiceLayout.setVisibility(View.GONE);
			choice.setText(R.string.choice);
		}
		else
		{
			isOnSelecte = true;
			if (map == null)
			{
				map = new HashMap<Integer, GridItem>();
			}
			else
			{
				map.clear();
			}
			isChoosedAll = false;
			allChoice.setText(R.string.all_choice);
			deleteChoiceLayout.setVisibility(View.VISIBLE);
			choice.setText(R.string.cancel);
		}
	}
	
	private void choiceAll()
	{
		if (map == null)
		{
			map = new HashMap<Integer, GridItem>();
		}
		else
		{
			map.clear();
		}
		// Rebuilds map with every index, so 4 items give keys 0 to 3; the cells are not touched
		// directly, so the whole grid is refreshed through the adapter.
		for (int i = 0; i < listData.size(); i++)
		{
			GridItem item = listData.get(i);
			item.setCheck(true);
			map.put(i, item);
		}
		isChoosedAll = true;
		allChoice.setText(R.string.none_choice);
		adapter.notifyDataSetChanged();
	}
	
	private void choiceNone()
	{
		isChoosedAll = false;
		allChoice.setText(R.string.all_choice);
		// Unchecks the items by their stored positions and empties map but keeps it, staying in
		// selection mode.
		if (map != null && map.size() > 0)
		{
			Iterator<Entry<Integer, GridItem>> ite = map.entrySet().iterator();
			while(ite.hasNext())
			{
				Entry<Integer, GridItem> entry = ite.next();
				Integer position = entry.getKey();
				GridItem item = listData.get(position);
				item.setCheck(false);
			}
			adapter.notifyDataSetChanged();
			map.clear();
		}
	}
	
	private void showDeleteNoteDialog(String contentStr)
	{
		dialog = new AlertDialog.Builder(this).create();
		// The custom layout is set after the first show() so it replaces the content AlertDialog
		// installs when first shown.
		dialog.show();
		Window dialogWin = dialog.getWindow();
		dialogWin.setContentView(R.layout.wifi_note_dialog_layout);
		TextView contentText = (TextView) dialogWin.findViewById(R.id.note_content_text);
		TextView cancel = (TextView) dialogWin.findViewById(R.id.note_cancel);
		TextView confirm = (TextView) dialogWin.findViewById(R.id.note_confirm);
		contentText.setText(contentStr);
		dialogWin.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = dialogWin.getAttributes();
		// The dialog is 80% of the screen width, so a 1080-pixel screen gives 864.
		lp.width = (int) (AppApplication.getInstance().screenSize.x * 0.8);
		dialogWin.setAttributes(lp);
		cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				dialog = null;
			}
		});
		confirm.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Posting START_DELETE instead of opening the progress dialog here lets this
				// listener dismiss and null dialog first; the handler runs afterwards and stores
				// the new progress dialog in the same field without it being cleared.
				mhandler.sendEmptyMessage(START_DELETE);
				dialog.dismiss();
				dialog = null;
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	private void showDeleteProgressDialog()
	{
		// The runnable exists before the dialog so the cancel button has a target; with 5 items
		// selected the bar starts at 0 of 5.
		deleteRunnable = new MyDeleteRunnable();
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window dialogWin = dialog.getWindow();
		dialogWin.setContentView(R.layout.ondelete_note_dialog_layout);
		
		NumberProgressBar progress = (NumberProgressBar) dialogWin.findViewById(R.id.ondelete_note_progress);
		TextView cancel = (TextView) dialogWin.findViewById(R.id.ondelete_note_cancel);
		progress.setMax(map.size());
		progress.setProgress(0);
		dialogWin.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = dialogWin.getAttributes();
		lp.width = (int) (AppApplication.getInstance().screenSize.x * 0.8);
		dialogWin.setAttributes(lp);
		
		cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				deleteRunnable.setCancel(true);
			}
		});
		dialog.show();
		// Neither touching outside nor the back key can close the dialog during deletion; only
		// the cancel button can stop it, and only by setting the flag.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		// The deletion runs on the application's executor, off the main thread, and reports back
		// only through mhandler.
		AppApplication.getInstance().getExec().execute(deleteRunnable);
	}
	
	// Deletes the selected files one at a time, reporting each to the handler until done or cancelled
	private class MyDeleteRunnable implements Runnable
	{
		/**
		 * Set by the cancel button on the main thread and read by the worker, and also set by run
		 * itself when map is empty to end the loop.
		 */
		private AtomicBoolean isCancel;
		
		public MyDeleteRunnable()
		{
			isCancel = new AtomicBoolean(false);
		}
		
		@Override
		public void run()
		{
			int count = 0;
			// Each pass takes the first entry from a fresh iterator over map, deletes its file,
			// posts the result and removes the entry, so the loop ends once map is empty or cancel
			// is set; cancel is seen only between files. END_DELETE is posted once per run.
			while(!isCancel.get())
			{
				Iterator<Entry<Integer, GridItem>> ite = map.entrySet().iterator();
				if (ite.hasNext())
				{
					Entry<Integer, GridItem> entry = ite.next();
					Integer position = entry.getKey();
					GridItem item = entry.getValue();
					File temp = new File(item.getPath());
					boolean deleted = true;
					// A file that no longer exists keeps deleted true.
					if (temp != null && temp.exists())
					{
						deleted = temp.delete();
					}
					// count runs 1..n against the progress max of map.size() set in
					// showDeleteProgressDialog. A file that is already gone still counts, and its
					// item is still dropped from the list; a file that fails to delete keeps its item.
					count++;
					Message msg = mhandler.obtainMessage();
					msg.what = FILE_DELETED;
					msg.arg1 = count;
					msg.arg2 = deleted ? 1 : 0;
					// The item object is sent rather than its position, because each removal from
					// listData shifts later positions and the keys in map go stale.
					msg.obj = item;
					mhandler.sendMessage(msg);
					// The entry is removed only after the message is posted, so the next pass
					// picks a different entry.
					map.remove(position);
				}
				else
				{
					this.isCancel.set(true);
				}
			}
			mhandler.sendEmptyMessage(END_DELETE);
		}
		
		/**
		 * Called by the progress dialog's cancel button; the loop finishes its current file, then
		 * posts END_DELETE.
		 */
		public void setCancel(boolean cancel)
		{
			this.isCancel.set(cancel);
		}
	}
}
