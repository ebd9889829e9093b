package com.priviren.xcloud.app.interfaces;

import android.widget.AdapterView;

/**
 * A row of a list dialog was clicked.
 */
public interface OnDialogListViewItemClickListener {
	void onItemClick(AdapterView<?> parent, int position, long id);
}
