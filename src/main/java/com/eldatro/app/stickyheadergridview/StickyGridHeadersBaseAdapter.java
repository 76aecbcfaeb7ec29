/*
 * Adapter contract for a sectioned grid: it gives the header count, each header's item count, and
 * a view for each header.
 */
package com.eldatro.app.stickyheadergridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	int getNumHeaders();

	int getCountForHeader(int header);

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
