/*
 * Builds a title-less dialog in code: a padded title TextView above a ListView, stacked in a
 * vertical LinearLayout. The caller sets the title text and a ListAdapter, then a listener. Each
 * row tap is passed to that listener with the adapter view, position and row id, but not the
 * tapped View. The click handler reads the listener field on every tap, so the listener can be set
 * or replaced before or after show().
 */
package com.priviren.xcloud.app.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priviren.xcloud.app.interfaces.OnDialogListViewItemClickListener;

/**
 * A dialog with a title and a list; a tapped row goes to the item click listener.
 */
public class ListViewDialog extends Dialog {

    private final TextView title;
    private final ListView listView;
    /**
     * Null until setOnDialogListViewItemClickListener is called; taps before then are dropped.
     */
    private OnDialogListViewItemClickListener itemClickListener;

    public ListViewDialog(Context context) {
        super(context);
        // Must come before setContentView, since window features can't be requested once content
        // is set. It removes the system title bar so only the TextView title shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels: at density 2.0 this gives 32 px on each side of the title.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        title = new TextView(context);
        title.setPadding(padding, padding, padding, padding);
        title.setTextSize(18);
        layout.addView(title);
        listView = new ListView(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, position, id);
                }
            }
        });
        layout.addView(listView);
        setContentView(layout);
    }

    public void setDilogTitle(String text) {
        title.setText(text);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnDialogListViewItemClickListener(OnDialogListViewItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
