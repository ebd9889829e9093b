/*
 * Binds a list of VideoSeriesInfo entries to rows that show the series name. Rows whose entry has
 * isSelect set get the indicator text color and a visible choice overlay. The adapter keeps the
 * list object given to its constructor, so it and the caller share one list. Each mutator wraps
 * the list change and notifyDataSetChanged in one Runnable handed to ThreadUtils.runOnUIThread
 * with this adapter's handler, so on that path the change and the refresh happen together.
 */
package com.priviren.xcloud.app.widget.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.interfaces.CallBack;
import com.priviren.xcloud.app.interfaces.IAdapterInterface;
import com.priviren.xcloud.app.tools.ThreadUtils;
import com.priviren.xcloud.model.bases.Domain;
import com.priviren.xcloud.model.xcloud.VideoSeriesInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailsIAdapter extends BaseAdapter implements IAdapterInterface {
    /**
     * Always replaced by the constructor argument; getCount and getItem treat a null list as
     * empty.
     */
    private List<VideoSeriesInfo> details = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the adapter, and that thread must have one.
     */
    private Handler handler = new Handler();

    public VideoDetailsIAdapter(List<VideoSeriesInfo> details, Context context) {
        this.details = details;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return details != null ? details.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return details != null ? details.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so a row's id changes whenever entries are added or removed
        // ahead of it.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This cast relies on every entry being a VideoSeriesInfo, because the bulk setters below
        // add items with an unchecked cast.
        VideoSeriesInfo videoDetails = (VideoSeriesInfo) getItem(position);
        ViewHolder holder;
        // Only a new row is inflated and has its two child views looked up; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // With no parent passed, the root element's layout_ attributes are not applied here.
            convertView = inflater.inflate(R.layout.item_video_details_series, null);
            holder.mVideoDetailsSeriesTv = (TextView) convertView.findViewById(R.id.mVideoDetailsSeriesTv);
            holder.mVideoDetailsSerivesChoiceRl = (RelativeLayout) convertView.findViewById(R.id.mVideoDetailsSerivesChoiceRl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the color and the overlay because a recycled row still shows whatever
        // the previous entry left on it.
        if (videoDetails != null && position >= 0) {
            if (videoDetails.isSelect()) {
                holder.mVideoDetailsSerivesChoiceRl.setVisibility(View.VISIBLE);
                holder.mVideoDetailsSeriesTv.setTextColor(context.getResources().getColor(R.color.global_tab_Indicator_color));
            } else {
                holder.mVideoDetailsSeriesTv.setTextColor(context.getResources().getColor(R.color.global_tab_textColor));
                holder.mVideoDetailsSerivesChoiceRl.setVisibility(View.GONE);
            }
            holder.mVideoDetailsSeriesTv.setText(videoDetails.getSeriesName());
        }

        return convertView;
    }

    /**
     * Scans in list order and returns the first selected entry, or null when none is selected;
     * this class does not limit selection to one entry.
     */
    public VideoSeriesInfo getChoiceDetails() {
        for (VideoSeriesInfo detail : details) {
            if (detail.isSelect()) {
                return detail;
            }
        }
        return null;
    }

    @Override
    public void updateUI() {
        // Refreshes only; the list is not touched.
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void addDataAndUpdateUI(final List<? extends Domain> dataListTemp) {
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                // A null list changes nothing and skips the refresh. The cast is unchecked, so
                // items of another Domain type would only fail later, when getView casts them.
                if (dataListTemp != null) {
                    details.addAll((List<VideoSeriesInfo>) dataListTemp);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setDataAndUpdateUI(List<? extends Domain> dataListTemp) {
        // Same as the two-argument form with no callback.
        setDataAndUpdateUI(dataListTemp, null);
    }

    @Override
    public void setDataAndUpdateUI(final List<? extends Domain> dataListTemp, final CallBack callback) {
        // The input must be a different object from the adapter's own list: clear runs first, so
        // that same list would already be empty when it is copied.
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                // Replaces the entries; a null input leaves the list empty. The refresh and the
                // callback run either way.
                details.clear();
                if (dataListTemp != null) {
                    details.addAll((List<VideoSeriesInfo>) dataListTemp);
                }
                notifyDataSetChanged();
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void clearDataAndUpdateUI() {
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                details.clear();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Keeps a row's views so getView does not look them up again when the row is recycled.
     */
    class ViewHolder {
        TextView mVideoDetailsSeriesTv;
        RelativeLayout mVideoDetailsSerivesChoiceRl;
    }
}
