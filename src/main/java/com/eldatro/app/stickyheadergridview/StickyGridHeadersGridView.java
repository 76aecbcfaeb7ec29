package com.eldatro.app.stickyheadergridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView for a StickyGridHeadersSimpleAdapter: consecutive items with the same getHeaderId
 * form a section that starts on a new row under a full-width getHeaderView row, and the header of
 * the section at the top of the grid stays pinned there (pushed up by the next section's header).
 *
 * The grid shows a wrapper adapter that adds, per section, a header row (the header cell in the
 * first column, drawn across the whole width, and invisible copies in the other columns so the
 * row has the header's height) and empty cells completing the section's last row. The item click
 * and long-click listeners get data positions, i.e. positions in the given adapter; taps on
 * headers and empty cells are ignored.
 */
public class StickyGridHeadersGridView extends GridView {

	// Set from GridView's constructor through the overrides below, so they have no initializers.
	private int mRequestedNumColumns;
	private int mRequestedColumnWidth;
	private int mRequestedHorizontalSpacing;

	private int mNumColumns = 1;
	/** Width of a header row: the grid's width less its padding. */
	private int mHeaderWidth;
	private StickyGridHeadersSimpleAdapter mAdapter;
	private WrapperAdapter mWrapper;
	private View mStickyHeader;
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;

	public StickyGridHeadersGridView(Context context) {
		this(context, null);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Header views are wider than the cell that holds them.
		setClipChildren(false);
	}

	@Override
	public void setNumColumns(int numColumns) {
		mRequestedNumColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	@Override
	public void setColumnWidth(int columnWidth) {
		mRequestedColumnWidth = columnWidth;
		super.setColumnWidth(columnWidth);
	}

	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		mRequestedHorizontalSpacing = horizontalSpacing;
		super.setHorizontalSpacing(horizontalSpacing);
	}

	/** Takes a StickyGridHeadersSimpleAdapter; the grid itself shows a wrapper around it. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mWrapper != null) {
			mWrapper.release();
			mWrapper = null;
		}
		mAdapter = (StickyGridHeadersSimpleAdapter) adapter;
		if (mAdapter != null) {
			mWrapper = new WrapperAdapter(mAdapter);
		}
		super.setAdapter(mWrapper);
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mWrapper.isItem(position)) {
					mOnItemClickListener.onItemClick(parent, view, mWrapper.dataPosition(position), id);
				}
			}
		});
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
		super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return mWrapper.isItem(position) && mOnItemLongClickListener.onItemLongClick(parent, view,
						mWrapper.dataPosition(position), id);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		mHeaderWidth = available;
		int columns;
		if (mRequestedNumColumns == AUTO_FIT) {
			if (mRequestedColumnWidth > 0) {
				columns = (available + mRequestedHorizontalSpacing)
						/ (mRequestedColumnWidth + mRequestedHorizontalSpacing);
			} else {
				// GridView's own choice for auto_fit without a column width
				columns = 2;
			}
		} else {
			columns = mRequestedNumColumns;
		}
		if (columns < 1) {
			columns = 1;
		}
		if (columns != mNumColumns) {
			mNumColumns = columns;
			if (mWrapper != null) {
				mWrapper.rebuild();
				mWrapper.notifyDataSetChanged();
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** Draws the pinned header of the section at the top over the grid. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mWrapper == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int section = mWrapper.sectionStart(first);
		if (section < 0) {
			return;
		}
		mStickyHeader = mAdapter.getHeaderView(section, mStickyHeader, this);
		// The pinned header has no parent; a TextView rebound without layout params fails.
		if (mStickyHeader.getLayoutParams() == null) {
			mStickyHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		measureHeader(mStickyHeader);
		mStickyHeader.layout(0, 0, mHeaderWidth, mStickyHeader.getMeasuredHeight());
		int headerHeight = mStickyHeader.getMeasuredHeight();

		// The next section's header row pushes the pinned one up as it reaches the top.
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			int position = first + i;
			if (mWrapper.isHeader(position) && mWrapper.sectionStart(position) != section) {
				int nextTop = getChildAt(i).getTop();
				if (nextTop < top + headerHeight) {
					top = nextTop - headerHeight;
				}
				break;
			}
		}
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + mHeaderWidth, getHeight());
		canvas.translate(getPaddingLeft(), top);
		mStickyHeader.draw(canvas);
		canvas.restore();
	}

	/** Full row width; the header's own fixed height if its layout gives one. */
	private void measureHeader(View header) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(MeasureSpec.makeMeasureSpec(mHeaderWidth, MeasureSpec.EXACTLY), heightSpec);
	}

	/** Grid cell holding a header view laid out across the full row width. */
	private class HeaderCell extends FrameLayout {

		HeaderCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			View header = getChildAt(0);
			measureHeader(header);
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			View header = getChildAt(0);
			header.layout(0, 0, mHeaderWidth, header.getMeasuredHeight());
		}
	}

	/** Empty cell completing a section's last row, as high as the cell to its left. */
	private class FillerView extends View {

		FillerView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int index = indexOfChild(this);
			int height = index > 0 ? getChildAt(index - 1).getMeasuredHeight() : 0;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	private class WrapperAdapter extends BaseAdapter {

		private static final int KIND_ITEM = 0;
		private static final int KIND_HEADER = 1;
		private static final int KIND_HEADER_COPY = 2;
		private static final int KIND_FILLER = 3;

		private final StickyGridHeadersSimpleAdapter mDelegate;
		/**
		 * Per grid position: its kind, its data position (items; for the others the section's
		 * first data position) and the section's first data position.
		 */
		private final List<int[]> mEntries = new ArrayList<int[]>();
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				rebuild();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				rebuild();
				notifyDataSetInvalidated();
			}
		};

		WrapperAdapter(StickyGridHeadersSimpleAdapter delegate) {
			mDelegate = delegate;
			mDelegate.registerDataSetObserver(mObserver);
			rebuild();
		}

		void release() {
			mDelegate.unregisterDataSetObserver(mObserver);
		}

		void rebuild() {
			mEntries.clear();
			int column = 0;
			int sectionStart = -1;
			long lastHeaderId = 0;
			for (int i = 0; i < mDelegate.getCount(); i++) {
				long headerId = mDelegate.getHeaderId(i);
				if (i == 0 || headerId != lastHeaderId) {
					if (column != 0) {
						for (; column < mNumColumns; column++) {
							mEntries.add(new int[] { KIND_FILLER, sectionStart, sectionStart });
						}
						column = 0;
					}
					sectionStart = i;
					lastHeaderId = headerId;
					mEntries.add(new int[] { KIND_HEADER, i, i });
					for (int c = 1; c < mNumColumns; c++) {
						mEntries.add(new int[] { KIND_HEADER_COPY, i, i });
					}
				}
				mEntries.add(new int[] { KIND_ITEM, i, sectionStart });
				column = (column + 1) % mNumColumns;
			}
		}

		boolean isItem(int position) {
			return mEntries.get(position)[0] == KIND_ITEM;
		}

		boolean isHeader(int position) {
			return mEntries.get(position)[0] == KIND_HEADER;
		}

		int dataPosition(int position) {
			return mEntries.get(position)[1];
		}

		/** Data position of the first item of the section this grid position belongs to. */
		int sectionStart(int position) {
			if (position < 0 || position >= mEntries.size()) {
				return -1;
			}
			return mEntries.get(position)[2];
		}

		@Override
		public int getCount() {
			return mEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return isItem(position) ? mDelegate.getItem(dataPosition(position)) : null;
		}

		@Override
		public long getItemId(int position) {
			return isItem(position) ? mDelegate.getItemId(dataPosition(position)) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return isItem(position) && mDelegate.isEnabled(dataPosition(position));
		}

		@Override
		public int getViewTypeCount() {
			return mDelegate.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int kind = mEntries.get(position)[0];
			if (kind == KIND_ITEM) {
				return mDelegate.getItemViewType(dataPosition(position));
			}
			if (kind == KIND_FILLER) {
				return mDelegate.getViewTypeCount() + 1;
			}
			return mDelegate.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int[] entry = mEntries.get(position);
			if (entry[0] == KIND_ITEM) {
				return mDelegate.getView(entry[1], convertView, parent);
			}
			if (entry[0] == KIND_FILLER) {
				return convertView != null ? convertView : new FillerView(parent.getContext());
			}
			HeaderCell cell = convertView != null ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
			View oldHeader = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
			View header = mDelegate.getHeaderView(entry[1], oldHeader, cell);
			if (header != oldHeader) {
				cell.removeAllViews();
				cell.addView(header);
			}
			// Only the first column shows the header; the copies only give the row its height.
			header.setVisibility(entry[0] == KIND_HEADER ? View.VISIBLE : View.INVISIBLE);
			return cell;
		}
	}
}
