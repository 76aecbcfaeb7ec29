/*
 * Fills a list with one row per cloud album video. getView reuses rows through ViewHolder and
 * marks selected items with a check and a gray tint. It shows a lock icon for paths ending "V.MOV"
 * and maps each item's download-status ordinal to the progress bar, the download icon and the
 * status text. The thumbnail is loaded with Glide from the file path plus a fixed query. Tapping
 * the download icon first checks free SD space against the reserved-space preference and ignores
 * the tap in edit mode. It then marks the item WAITINGDOWNLOAD and passes the path, name, position
 * and direction to the download callback.
 */
package com.eldatro.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.eldatro.app.R;
import com.eldatro.app.bean.CloudVideoAlbumBean;
import com.eldatro.app.callback.ItemDownloadIconClickCallBasck;
import com.eldatro.app.callback.ItemPictureClickCallBack;
import com.eldatro.app.utils.PreferenceUtil;
import com.eldatro.app.utils.StoreSize;
import com.eldatro.app.widget.NumberProgressBar;

import java.util.List;

public class CloudAlbumVideoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<CloudVideoAlbumBean> list;
	private Context mContext;
	/**
	 * "选择" means the list is not in edit mode. The constructor sets it, and any other value makes
	 * the download icon ignore taps.
	 */
	private String choiceOrCancelBtText = "";
    private ItemDownloadIconClickCallBasck downloadIconClickCallBasck;
	private ItemPictureClickCallBack pictureClickCallBack;
	private PreferenceUtil preferenceUtil;
	/**
	 * Recomputed on every download-icon tap; compared against reservedSize there.
	 */
	private long avalabeSize;
	private long reservedSize;
	
	public CloudAlbumVideoAdapter(Context context,
			List<CloudVideoAlbumBean> list,
			ItemDownloadIconClickCallBasck downloadIconClickCallBasck,
			ItemPictureClickCallBack pictureClickCallBack) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.choiceOrCancelBtText = "选择";
		this.downloadIconClickCallBasck = downloadIconClickCallBasck;
		this.pictureClickCallBack = pictureClickCallBack;
		this.preferenceUtil = PreferenceUtil.getInstance(context
				.getApplicationContext());
	}

	@Override
	public int getCount() {
		// The list must be non-null; its size is the row count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row ID is just the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder mViewHolder;
		CloudVideoAlbumBean itemData = list.get(position);
		// A row is inflated and its views are looked up only when there is no recycled row;
		// recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.cloud_ablum_video_list_item, parent, false);
			mViewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.cloud_album_video_item_pic);
			mViewHolder.lockIcon = (ImageView) convertView
					.findViewById(R.id.cloud_album_video_item_pic_lock);
			mViewHolder.checkImg = (ImageView) convertView
					.findViewById(R.id.cloud_album_video_item_pic_check);
			mViewHolder.fileName = (TextView) convertView
					.findViewById(R.id.cloud_album_video_item_filename);
			mViewHolder.timeAndSize = (TextView) convertView
					.findViewById(R.id.cloud_album_video_item_time_size);
			mViewHolder.progressBar = (NumberProgressBar) convertView
					.findViewById(R.id.cloud_album_video_item_download_progress);
			mViewHolder.downloadStatusText = (TextView) convertView
					.findViewById(R.id.cloud_album_video_item_status);
			mViewHolder.downloadBt = (ImageView) convertView
					.findViewById(R.id.cloud_album_video_item_download_icon);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// 判断是否被选择
		if (itemData.isSelected()) {
			mViewHolder.checkImg.setVisibility(View.VISIBLE);
			mViewHolder.mImageView.setColorFilter(Color.GRAY,
					PorterDuff.Mode.MULTIPLY);
		} else {
			mViewHolder.checkImg.setVisibility(View.GONE);
			mViewHolder.mImageView.clearColorFilter();
		}
		// 判断是否是锁定状态文件
		if(itemData.getFpath().endsWith("V.MOV")){
			mViewHolder.lockIcon.setVisibility(View.VISIBLE);
		}else {
			mViewHolder.lockIcon.setVisibility(View.GONE);
		}
		mViewHolder.fileName.setText(itemData.getName());
		// The text is the time, four spaces, then the formatted size.
		mViewHolder.timeAndSize.setText(itemData.getTime() + "    "
				+ StoreSize.formatFileSize(itemData.getSzie(), false));
		// Status is stored as an int and compared with enum ordinals, so reordering DownLoadStatus
		// would change what stored values mean.
		if (itemData.getDownloadStatus() ==
                CloudVideoAlbumBean.DownLoadStatus.DOWNLOADING.ordinal()) {
			mViewHolder.progressBar.setVisibility(View.VISIBLE);
			mViewHolder.progressBar.setProgress(itemData.getProgress());
			mViewHolder.downloadBt.setSelected(true);
			mViewHolder.downloadBt.setVisibility(View.VISIBLE);
			mViewHolder.downloadStatusText.setSelected(false);
			mViewHolder.downloadStatusText.setText(getDownloadStatusText
					(CloudVideoAlbumBean.DownLoadStatus.DOWNLOADING));
		} else if (itemData.getDownloadStatus() ==
                CloudVideoAlbumBean.DownLoadStatus.DOWNLOADED.ordinal()) {
			// A finished download hides both the progress bar and the icon; only the selected
			// status text remains.
			mViewHolder.progressBar.setVisibility(View.GONE);
			mViewHolder.downloadBt.setVisibility(View.GONE);
			mViewHolder.downloadStatusText.setText(getDownloadStatusText
					(CloudVideoAlbumBean.DownLoadStatus.DOWNLOADED));
			mViewHolder.downloadStatusText.setSelected(true);
		} else if (itemData.getDownloadStatus() ==
                CloudVideoAlbumBean.DownLoadStatus.UNDOWNLOAD.ordinal()) {
			mViewHolder.progressBar.setVisibility(View.GONE);
			mViewHolder.downloadBt.setVisibility(View.VISIBLE);
			mViewHolder.downloadBt.setSelected(false);
			mViewHolder.downloadStatusText.setSelected(false);
			mViewHolder.downloadStatusText.setText(getDownloadStatusText
					(CloudVideoAlbumBean.DownLoadStatus.UNDOWNLOAD));
		} else {
			mViewHolder.progressBar.setVisibility(View.VISIBLE);
			mViewHolder.progressBar.setProgress(itemData.getProgress());
			mViewHolder.downloadBt.setSelected(true);
			mViewHolder.downloadBt.setVisibility(View.VISIBLE);
			mViewHolder.downloadStatusText.setSelected(false);
			mViewHolder.downloadStatusText.setText(getDownloadStatusText
					(CloudVideoAlbumBean.DownLoadStatus.WAITINGDOWNLOAD));
		}

        // Thumbnail URL is the path with "?custom=1&cmd=4001" appended, e.g. "/v/a.MOV" becomes
        // "/v/a.MOV?custom=1&cmd=4001"; both placeholder and error use the same drawable.
        String command = itemData.getFpath() + "?custom=1&cmd=4001";
        Glide.with(mContext)
                .load(command)
                .placeholder(R.drawable.friends_sends_pictures_no)
                .error(R.drawable.friends_sends_pictures_no)
                .into(mViewHolder.mImageView);
		// A new listener is attached on every bind, so a recycled row always reports its current
		// position.
		mViewHolder.downloadBt.setOnClickListener(new MyClickListener(
				position));
		return convertView;
	}

	/**
	 * Maps each of the four statuses to its string resource; getView passes constants only.
	 */
	private String getDownloadStatusText(
			CloudVideoAlbumBean.DownLoadStatus downloadStatus) {
		String str = "";
		switch (downloadStatus) {
		case UNDOWNLOAD:
			str = mContext.getString(R.string.undownload);
			break;
		case DOWNLOADING:
			str = mContext.getString(R.string.downloading);
			break;
		case DOWNLOADED:
			str = mContext.getString(R.string.downloaded);
			break;
		case WAITINGDOWNLOAD:
			str = mContext.getString(R.string.waitting_download);
			break;
		}
		return str;
	}

	public class ViewHolder {
		public ImageView mImageView;
		public TextView fileName;
		public TextView timeAndSize;
		public NumberProgressBar progressBar;
		public TextView downloadStatusText;
		public ImageView downloadBt;
		public ImageView checkImg;
		public ImageView lockIcon;

	}

	/**
	 * Captures the row position at bind time and reads the item from list when tapped.
	 */
	private class MyClickListener implements View.OnClickListener {
		private int position;

		public MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			avalabeSize = StoreSize
					.getAvailableSDCardSize();
			// The preference value is scaled by 1024 * 1024 before the comparison, e.g. 200
			// becomes 209715200.
			reservedSize = (long) (preferenceUtil.getReservedSpace() * 1024f * 1024f);
			// The space check only blocks starting a download (UNDOWNLOAD). Cancelling a running
			// or waiting item is allowed even when space is low.
			if (avalabeSize <= reservedSize && list.get(position).getDownloadStatus() ==
                    CloudVideoAlbumBean.DownLoadStatus.UNDOWNLOAD.ordinal()) {
				Toast.makeText(mContext, "空间不足，无法下载", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// 编辑状态下点击无效
			if (!choiceOrCancelBtText.equals("选择") ||
                    choiceOrCancelBtText.equals("取消")) {
				return;
			}
			CloudVideoAlbumBean itemData = list.get(position);
			// true asks the callback to start a download, false to cancel one.
			boolean isDowloadOrCancel = true;
			if (itemData.getDownloadStatus() ==
                    CloudVideoAlbumBean.DownLoadStatus.UNDOWNLOAD.ordinal()) {
				isDowloadOrCancel = true;
				// Selects the icon right away, before any refresh from the callback side.
				v.setSelected(true);
			} else if (itemData.getDownloadStatus() ==
                    CloudVideoAlbumBean.DownLoadStatus.DOWNLOADING.ordinal()) {
				isDowloadOrCancel = false;
			} else if (itemData.getDownloadStatus() ==
                    CloudVideoAlbumBean.DownLoadStatus.WAITINGDOWNLOAD.ordinal()) {
				isDowloadOrCancel = false;
			} else if (itemData.getDownloadStatus() ==
                    CloudVideoAlbumBean.DownLoadStatus.DOWNLOADED.ordinal()) {
				return; // 已下载 点击无效
			}
			// Both the download and the cancel paths leave the item at WAITINGDOWNLOAD before the
			// callback runs.
			itemData.setDownloadStatus( CloudVideoAlbumBean.DownLoadStatus.WAITINGDOWNLOAD.ordinal());

			downloadIconClickCallBasck.downloadIconClickCallBack(
                    itemData.getFpath(), itemData.getName(), position, isDowloadOrCancel);
		}

	}
	/**
	 * Switches edit mode for the download icons: any text other than "选择" disables them.
	 */
	public void setChoiceOrCancelBtText(String choiceOrCancelBtText) {
		this.choiceOrCancelBtText = choiceOrCancelBtText;
	}
}
