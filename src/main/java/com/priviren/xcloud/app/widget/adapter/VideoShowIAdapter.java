/*
 * Drives a grid of RemoteFilesDetails items in which each cell shows a poster and a shortened
 * display name, and edit mode adds a mask over selected items. A poster is read from a file named
 * after the display name under the external xcloud/image folder. When that file is missing outside
 * edit mode, a VideoPostersTask is queued on ThreadManager's pool unless Global's list already
 * holds the file name, and its finish listener calls updateUI. updateUI and the set and add paths
 * refresh the grid and then report the selected count to the OnViewChangeListener. Deleting
 * selected items calls XCloudAPI once per item and removes each success through the shared Global
 * handler.
 */
package com.priviren.xcloud.app.widget.adapter;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.interfaces.CallBack;
import com.priviren.xcloud.app.interfaces.IAdapterInterface;
import com.priviren.xcloud.app.manager.ThreadManager;
import com.priviren.xcloud.app.tools.BitmapTools;
import com.priviren.xcloud.app.tools.ThreadUtils;
import com.priviren.xcloud.app.tools.VideoPostersTask;
import com.priviren.xcloud.app.widget.view.PullToRefreshGridView;
import com.priviren.xcloud.correspondence.XCloudAPI;
import com.priviren.xcloud.datebases.VideoScraperLogicSqliteHelper;
import com.priviren.xcloud.model.bases.Domain;
import com.priviren.xcloud.model.enumType.FileCommonCode;
import com.priviren.xcloud.model.xcloud.RemoteFilesDetails;
import com.priviren.xcloud.tools.StringUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoShowIAdapter extends BaseAdapter implements IAdapterInterface {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Replaced by the constructor's list, which the adapter shares with the caller; getCount
     * treats null as empty.
     */
    private List<RemoteFilesDetails> videoInfos = new ArrayList<>();
    private FileCommonCode.DelFileState deleteStats;
    /**
     * Taken from Global rather than created here; every runOnUIThread call below passes it.
     */
    private Handler handler = Global.getInstance().getHandler();

    private Global global;
    private PullToRefreshGridView gridView;
    private List<RemoteFilesDetails> detailsListAll;
    /**
     * Filled by loadImageUrl with show name mapped to image URL; with duplicate show names the
     * last one read wins.
     */
    private Map<String, String> imageMap = new HashMap<>();
    private boolean editMode = false;
    private VideoScraperLogicSqliteHelper sqliteHelper;
    /**
     * Must be set through setChangeLintener before any updateUI, setDataAndUpdateUI or
     * addDataAndUpdateUI Runnable runs, because those call it with no null check.
     */
    private OnViewChangeListener changeLintener;
    /**
     * Runs when a poster task ends; the refresh reruns getView, so each cell checks its poster
     * file again.
     */
    private VideoPostersTask.ImageDownloadFinishListener imageDownloadFinishListener = new VideoPostersTask.ImageDownloadFinishListener() {

        @Override
        public void finish() {
            updateUI();
        }
    };


    public VideoShowIAdapter(Context context, List<RemoteFilesDetails> videoInfos,
                             PullToRefreshGridView gridView) {
        super();
        this.mContext = context;
        this.videoInfos = videoInfos;
        this.gridView = gridView;
        this.inflater = LayoutInflater.from(context);
        this.sqliteHelper = new VideoScraperLogicSqliteHelper(context);
        global = Global.getInstance();
        loadImageUrl();
    }

    public void setEditMode(boolean editMode) {
        // Acts only on a real change. Leaving edit mode clears every selection and refreshes,
        // while entering it only sets the flag, which getView reads on the next redraw.
        if (this.editMode != editMode) {
            if (!editMode) {
                allChoiceUnVideo();
            }
            this.editMode = editMode;
        }
    }


    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Makes one blocking remote delete per selected item, walking a copy of the list so it can run
     * off the main thread. Only items the server reports as deleted are removed from the list, on
     * the main thread where the grid reads it. Returns the state of the last delete tried; with
     * nothing selected the field keeps its earlier value.
     */
    public FileCommonCode.DelFileState deleteChoiceVideoInfos() {
        // Iterates a snapshot so the removals posted below cannot disturb this loop.
        for (Iterator<RemoteFilesDetails> iterator = new ArrayList<>(videoInfos).iterator(); iterator.hasNext(); ) {
            final RemoteFilesDetails next = iterator.next();
            if (next.isSelect()) {
                String filePath = "";
                // A directory uses its path and a video joins path and name, so "/movies" and
                // "a.mkv" give "/movies/a.mkv". A BDMV entry drops a trailing "/bdmv" in any case,
                // so "/movies/Film/BDMV" becomes "/movies/Film". Any other type keeps the empty
                // path.
                if (next.getFileType() == FileCommonCode.RemoteFileType.TYPE_DIR) {
                    filePath = next.getFilePath();
                } else if (next.getFileType() == FileCommonCode.RemoteFileType.TYPE_VIDEO) {
                    filePath = next.getFilePath() + File.separator + next.getFileName();
                } else if (next.getFileType() == FileCommonCode.RemoteFileType.TYPE_BDMV) {
                    filePath = next.getFilePath();
                    String endWith = "/bdmv";
                    if (filePath.toLowerCase().endsWith(endWith)) {
                        filePath = filePath.substring(0, filePath.length() - endWith.length());
                    }
                }
                deleteStats = XCloudAPI.delDirOrFileRemote(filePath);
                if (deleteStats == FileCommonCode.DelFileState.SUCCESS) {
                    ThreadUtils.runOnUIThread(handler, new Runnable() {
                        @Override
                        public void run() {
                            // remove(Object) drops the first element equal to this item.
                            videoInfos.remove(next);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        return deleteStats;
    }

    private void loadImageUrl() {
        try {
            // A DbException from getAll is printed and leaves the map empty; a null result skips
            // the loop.
            detailsListAll = sqliteHelper.getAll();
            for (int i = 0; i < (detailsListAll != null ? detailsListAll.size() : 0); i++) {
                imageMap.put(detailsListAll.get(i).getShowName(), detailsListAll.get(i).getImageUrl());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void allChoiceUnVideo() {
        this.setAllVideoUnSelect();
    }

    @Override
    public int getCount() {
        return videoInfos == null ? 0 : videoInfos.size();
    }

    @Override
    public RemoteFilesDetails getItem(int position) {
        // An empty or null list gives null, but a non-empty list still throws for a position past
        // its end.
        return videoInfos == null || videoInfos.size() == 0 ? null : videoInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.i(">>>>>>>>>>>>>>>>>>>>>>position:" + position);
        RemoteFilesDetails remoteFileDetails = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_video_movie, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (remoteFileDetails != null && position >= 0) {
            // Image and text are cleared first because a recycled cell still shows the previous
            // item.
            holder.mVideoItemIv.setImageResource(R.mipmap.video_loading_faild);
            holder.mVideoItemIv.setImageBitmap(null);
            holder.mVideoItemTv.setText(null);
            String showName;
            // The dots in the pattern match any character, so "1234_56_78 Clip.mkv" matches and
            // replaceAll strips "1234_56_78 ", leaving "Clip.mkv". Names that do not match use
            // getShowName instead of the file name.
            if (remoteFileDetails.getFileName().matches("\\d{4}.\\d{2}.\\d{2}.*")) { // 去掉文件名前的日期
                showName = remoteFileDetails.getFileName().replaceAll("\\d{4}.\\d{2}.\\d{2}.", "");
            } else {
                showName = remoteFileDetails.getShowName();
            }
            // lastIndexOf keeps inner dots, so "a.b.mkv" becomes "a.b"; only video entries lose
            // their suffix.
            if (remoteFileDetails.getFileType().equals(FileCommonCode.RemoteFileType.TYPE_VIDEO) && showName.contains(".")) { // 去掉视频文件扩展名
                showName = showName.substring(0, showName.lastIndexOf("."));
            }
            // The poster file is keyed by display name, so items that trim to the same name share
            // one file; the path is also stored on the item.
            final String savePath = this.getSDpath() + File.separator + showName;
            File f = new File(savePath);
            remoteFileDetails.setLocalImagePath(savePath);
            if (f.exists()) {
                BitmapTools.display(mContext, savePath, holder.mVideoItemIv, R.mipmap.video_loading_faild);
            } else if (!editMode) { // 编辑模式下不下载图片
                BitmapTools.display(mContext, R.mipmap.video_loading_faild, holder.mVideoItemIv);
                // Keyed by file name, which is added to Global's list before the task is queued,
                // so later redraws of the same item skip queuing while it stays listed.
                if (!global.getByUrlList().contains(remoteFileDetails.getFileName())) {
                    // This keyed tag sits on the image view, apart from the holder tag on the
                    // cell; a keyed setTag needs an app resource id such as R.id.image_tag.
                    holder.mVideoItemIv.setTag(R.id.image_tag, new ViewItemTag(savePath, position));
                    global.addImgDownUrl(remoteFileDetails.getFileName());
                    VideoPostersTask rt = new VideoPostersTask(showName, remoteFileDetails, imageDownloadFinishListener);
                    ThreadManager.getInstance().addThreadPoolTask(rt);
                }
            } else { // 编辑模式下不下载图片
                holder.mVideoItemIv.setImageResource(R.mipmap.video_loading_faild);
            }

            String cutString = getCutString(showName);
            holder.mVideoItemTv.setText(cutString);

            if (editMode) {
                if (remoteFileDetails.isSelect()) {
                    holder.mVideoItemMaskRl.setVisibility(View.VISIBLE);
                } else {
                    holder.mVideoItemMaskRl.setVisibility(View.GONE);
                }
            } else {
                holder.mVideoItemMaskRl.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Passes a limit of 12 when StringUtils.isEnglish accepts the name and 18 otherwise.
     */
    private String getCutString(String showName) {
        String cutString = "";
        if (StringUtils.isEnglish(showName)) {
            cutString = StringUtils.cutString(showName, 12);
        } else {
            cutString = StringUtils.cutString(showName, 18);
        }
        return cutString;
    }

    /**
     * Returns the live list, not a copy; the lock covers only this read.
     */
    public synchronized List<RemoteFilesDetails> getVideoInfos() {
        return videoInfos;
    }


    /**
     * Builds external storage plus xcloud/image and creates missing folders on each call. The
     * endsWith check avoids a double slash, so "/storage/x" and "/storage/x/" both give
     * "/storage/x/xcloud/image".
     */
    private String getSDpath() {
        File sdDir = Environment.getExternalStorageDirectory();
        String path = sdDir.toString();
        if (path.endsWith("/")) {
            path = path + "xcloud" + File.separator + "image";
        } else {
            path = path + File.separator + "xcloud" + File.separator + "image";
        }
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.toString();
    }

    /**
     * Clears every flag and then refreshes, which also reports a count of zero to the listener.
     */
    public synchronized void setAllVideoUnSelect() {
        for (RemoteFilesDetails videoInfo : videoInfos) {
            videoInfo.setIsSelect(false);
        }
        updateUI();
    }

    public synchronized void setAllVideoSelect() {
        for (RemoteFilesDetails videoInfo : videoInfos) {
            videoInfo.setIsSelect(true);
        }
        updateUI();
    }

    /**
     * Counts selected items with a full scan on each call.
     */
    public synchronized int getChoiceCount() {
        int count = 0;
        for (RemoteFilesDetails details : videoInfos) {
            if(details.isSelect()){
                count ++;
            }
        }
        return count;
    }

    @Override
    public void updateUI() {
        // Refreshes first, then reports the selected count, so the listener must already be set.
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                changeLintener.updateView(getChoiceCount());
            }
        });
    }

    @Override
    public void addDataAndUpdateUI(final List<? extends Domain> dataListTemp) {
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                // Null input skips both the refresh and the count report. The unchecked cast means
                // the list must hold RemoteFilesDetails items.
                if (dataListTemp != null) {
                    videoInfos.addAll((List<RemoteFilesDetails>) dataListTemp);
                    notifyDataSetChanged();
                    changeLintener.updateView(getChoiceCount());
                }
            }
        });
    }

    @Override
    public void setDataAndUpdateUI(List<? extends Domain> dataListTemp) {
        setDataAndUpdateUI(dataListTemp, null);
    }

    /**
     * Refreshes without touching the list or the listener, then runs the callback if one is given.
     */
    public void updateUICallBack(final CallBack callback) {
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void setDataAndUpdateUI(final List<? extends Domain> dataListTemp, final CallBack callback) {
        // Runs in this order: replace the list, refresh, report the count, then call the callback.
        // The adapter's own list must not be passed, because clear would empty it before the copy.
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                videoInfos.clear();
                if (dataListTemp != null) {
                    videoInfos.addAll((List<RemoteFilesDetails>) dataListTemp);
                }
                notifyDataSetChanged();
                changeLintener.updateView(getChoiceCount());
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void clearDataAndUpdateUI() {
        // Unlike the set path, this does not report the new count to the listener.
        ThreadUtils.runOnUIThread(handler, new Runnable() {
            @Override
            public void run() {
                videoInfos.clear();
                notifyDataSetChanged();
            }
        });
    }

    public void setChangeLintener(OnViewChangeListener changeLintener) {
        this.changeLintener = changeLintener;
    }

    private enum DownloadType {
        VIDEORUNGO("自己服务器下载", 1),
        SCRAPER("刮削器下载", 2);

        private DownloadType(String text, int id) {
            this.text = text;
            this.id = id;
        }

        private String text;
        private int id;

        /**
         * Linear lookup by id, so 2 gives SCRAPER and an id with no constant gives null.
         */
        public static DownloadType getObjectById(int id) {
            DownloadType[] values = values();
            for (DownloadType downloadType : values) {
                if (downloadType.id == id) {
                    return downloadType;
                }
            }
            return null;
        }
    }

    /**
     * Resolves a cell's three views once, when the cell is inflated.
     */
    class ViewHolder {
        ImageView mVideoItemIv;
        TextView mVideoItemTv;
        RelativeLayout mVideoItemMaskRl; // 做标识是否被选中

        public ViewHolder(View convertView) {
            mVideoItemIv = (ImageView) convertView.findViewById(R.id.mVideoItemIv);
            mVideoItemTv = (TextView) convertView.findViewById(R.id.mVideoItemTv);
            mVideoItemMaskRl = (RelativeLayout) convertView.findViewById(R.id.mVideoItemMaskRl);
        }
    }

    /**
     * Records the poster save path and cell position at the moment a download is queued; neither
     * is updated if the cell is later reused.
     */
    class ViewItemTag {
        private String savePath;
        private int position;


        public ViewItemTag(String path, int position) {
            this.savePath = path;
            this.position = position;
        }

        public String getSavePath() {
            return savePath;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public String toString() {
            return "ViewItemTag{" +
                    "savePath='" + savePath + '\'' +
                    ", position=" + position +
                    '}';
        }
    }

    /**
     * Receives the number of selected items after refreshes made through updateUI,
     * setDataAndUpdateUI or addDataAndUpdateUI.
     */
    public interface OnViewChangeListener {
        public void updateView(int count);
    }


}
