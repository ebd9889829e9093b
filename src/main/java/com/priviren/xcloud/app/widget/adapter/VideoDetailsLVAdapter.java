/*
 * Shows VideoSeriesInfo entries as single text rows. The name gets the indicator color when the
 * entry's isSelect flag is set and the normal tab text color otherwise. The adapter holds the
 * caller's list object directly, so additions and clears made here are visible to the caller.
 * Lookups by position, by selection and by series name all read that list. Each mutator runs its
 * list change and notifyDataSetChanged together through ThreadUtils.runOnUIThread with the
 * adapter's own handler.
 */
package com.priviren.xcloud.app.widget.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.interfaces.CallBack;
import com.priviren.xcloud.app.interfaces.IAdapterInterface;
import com.priviren.xcloud.app.tools.ThreadUtils;
import com.priviren.xcloud.model.bases.Domain;
import com.priviren.xcloud.model.xcloud.VideoSeriesInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailsLVAdapter extends BaseAdapter implements IAdapterInterface {
    private List<VideoSeriesInfo> details = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * No-argument Handler, so it binds to the Looper of the thread that builds the adapter; that
     * thread must have one.
     */
    private Handler handler = new Handler();

    public VideoDetailsLVAdapter(List<VideoSeriesInfo> details, Context context) {
        this.details = details;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return details != null ? details.size() : 0;
    }

    /**
     * Walks the list in order and returns the first entry whose series name equals the argument
     * exactly, so "EP2" matches "EP2" but not "ep2". A null or empty name, or no match, gives
     * null.
     */
    public VideoSeriesInfo getByNameItem(String seriesName) {
        for (VideoSeriesInfo detail : details) {
            if (!TextUtils.isEmpty(seriesName) && seriesName.equals(detail.getSeriesName())) {
                return detail;
            }
        }
        return null;
    }

    @Override
    public VideoSeriesInfo getItem(int position) {
        // The typed return lets getView skip a cast. A null list gives null, while a position past
        // the end of a real list throws from List.get.
        return details != null ? details.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and shift whenever entries before a row are added or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoSeriesInfo videoDetails = getItem(position);
        ViewHolder holder;
        // Inflates and looks up the text view only for a new row; a recycled row takes its holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_video_details_series_lv, null);
            holder.mVideoDetailsSeriesTv = (TextView) convertView.findViewById(R.id.mVideoDetailsSeriesTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A color is set in both branches so a recycled row does not keep the previous entry's
        // highlight.
        if (videoDetails != null && position >= 0) {
            if (videoDetails.isSelect()) {
                holder.mVideoDetailsSeriesTv.setTextColor(context.getResources().getColor(R.color.global_tab_Indicator_color));
            } else {
                holder.mVideoDetailsSeriesTv.setTextColor(context.getResources().getColor(R.color.global_tab_textColor));
            }
            holder.mVideoDetailsSeriesTv.setText(videoDetails.getSeriesName());
        }

        return convertView;
    }

    /**
     * First selected entry in list order, or null if none is selected; more than one may be
     * selected.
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
                // A null list is ignored without a refresh. The cast is unchecked, so the list
                // must hold VideoSeriesInfo items or reads of them fail later.
                if (dataListTemp != null) {
                    details.addAll((List<VideoSeriesInfo>) dataListTemp);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setDataAndUpdateUI(List<? extends Domain> dataListTemp) {
        // Delegates with no callback.
        setDataAndUpdateUI(dataListTemp, null);
    }

    @Override
    public void setDataAndUpdateUI(final List<? extends Domain> dataListTemp, final CallBack callback) {
        // Must not be given the adapter's own list, since clear empties it before the copy.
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
     * Caches the single text view of a row between recycles.
     */
    class ViewHolder {
        TextView mVideoDetailsSeriesTv;
    }
}
