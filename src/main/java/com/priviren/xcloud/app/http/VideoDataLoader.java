/*
 * Loads the list of remote videos in the background and reports it to a listener. For every usable
 * TF card and special folder it builds a scan request, fetches the listing, and polls again every
 * two seconds while the disk is still scanning. category then prunes entries inside Blu-ray (BDMV)
 * disc folders and sorts each remaining entry into one of several cases by which path segment
 * passes FilterUtils.filterFolder. The matching parseDataBy method turns each entry into flat
 * video items, folder items with children, or disc items. The task then adds display names, sorts
 * the items and hands them to the listener with their count. setCompletedListener should come
 * before startLoading, because the polling loop calls the listener without a null check.
 */
package com.priviren.xcloud.app.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.XCloudApplication;
import com.priviren.xcloud.app.interfaces.OnCompletedListener;
import com.priviren.xcloud.app.manager.StorageManager;
import com.priviren.xcloud.app.tools.CollectionsVideoFile;
import com.priviren.xcloud.app.tools.FilterUtils;
import com.priviren.xcloud.constant.ConnectionConstant;
import com.priviren.xcloud.correspondence.XCloudAPI;
import com.priviren.xcloud.model.enumType.FileCommonCode.RemoteFileType;
import com.priviren.xcloud.model.routerubus.TFCard;
import com.priviren.xcloud.model.xcloud.DirRemoteDetailsContent;
import com.priviren.xcloud.model.xcloud.DirRemoteDetailsList;
import com.priviren.xcloud.model.xcloud.DirRemoteDetailsListFile;
import com.priviren.xcloud.model.xcloud.DirRemoteFile;
import com.priviren.xcloud.model.xcloud.RemoteFilesDetails;
import com.priviren.xcloud.model.xcloud.RemoteFilesDetailsFields;
import com.priviren.xcloud.tools.XLog;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Each startLoading call runs a fresh LoadTask, but every task writes the same outer fields, so
 * overlapping loads share remoteCount and dirRemoteFile.
 */
public class VideoDataLoader {

    /**
     * Gets onScanDisk from the background thread while a disk is still scanning, and
     * onCompletedSucceed or onCompletedFailed on the main thread from onPostExecute.
     */
    private OnCompletedListener completedListener;
    /**
     * loaderRemoteFile overwrites this with the first response for each scan path, before any
     * polling, so after a load it holds that response for the last path.
     */
    private DirRemoteFile dirRemoteFile;
    /**
     * Size of the list returned by the last successful load; it is written in doInBackground and
     * read in onPostExecute, which AsyncTask runs after doInBackground has finished.
     */
    private int remoteCount;
    /**
     * The slashes on both sides make it match only a whole segment named bdmv in a lowercased
     * path: "/m/Film/BDMV/index.bdmv" matches, "/m/MyBDMV/x" does not.
     */
    private String bdmvSplit="/bdmv/";

    public void setCompletedListener(OnCompletedListener completedListener) {
        this.completedListener = completedListener;
    }

    public void startLoading(Map<String,String> mParams) {
        // A null map starts no task, and the listener is never called.
        if (mParams!=null) {
            LoadTask task = new LoadTask();
            task.execute(mParams);
        }
    }


    /**构造扫描磁盘的请求参数
     * @param scanPath
     * @return
     */
    private String getScanDiskParams(String scanPath) {
        // The path goes between the quotes as it is, so "/mnt/sd/Movies" gives
        // {"MountPoint":"/mnt/sd/Movies"}; this string is what XCloudAPI.getRemoteVideo receives.
        return "{\"MountPoint\":\""+scanPath+"\"}";
    }

    /**
     * 去掉后缀
     *
     * @param fileName 文件名
     * @param suffix   后缀名
     * @return
     */
    private String subStrSuffix(String fileName, String suffix) {
        // Only one trailing suffix is removed: "/mnt/sd/Show/" gives "/mnt/sd/Show", and
        // "/mnt/sd/Show//" gives "/mnt/sd/Show/". A null or empty name, or one without the suffix,
        // comes back unchanged.
        return (!TextUtils.isEmpty(fileName)) && (fileName.endsWith(suffix)) ? fileName.substring(0, fileName.length() - suffix.length()) : fileName;
    }

    /**
     * 第一种组合情形
     */
    private List<RemoteFilesDetails> parseDataByOne(DirRemoteDetailsList rdl) {
        // Case one: the entry adds no item of its own. Each child file becomes a flat item whose
        // path is the entry's name without its trailing slash. No files gives an empty list.
        List<RemoteFilesDetails> lastList = new CopyOnWriteArrayList<RemoteFilesDetails>();
        List<DirRemoteDetailsListFile> fileList = rdl.getFiles();
        int fSize = fileList != null ? fileList.size() : 0;
        for (int j = 0; j < fSize; j++) {
            DirRemoteDetailsListFile dlf = fileList.get(j);
            RemoteFilesDetails details = new RemoteFilesDetails();
            details.setFileData(dlf.getModifyTime());
            details.setSubTitles(dlf.getSubTitles());
            details.setIsSelect(false);
            details.setFilePath(subStrSuffix(rdl.getName(), "/"));
            details.setFileType(dlf.getType().getValue());
            // Keeps the text after the last slash, so "/mnt/sd/Movies/a.mkv" gives "a.mkv". A name
            // without a slash is kept whole, since lastIndexOf returns -1.
            details.setFileName(dlf.getName().substring(dlf.getName().lastIndexOf("/") + 1, dlf.getName().length()));
            details.setFileSize(dlf.getSize());
            lastList.add(details);
        }
        return lastList;
    }

    /**
     * 第二种组合情形
     */
    private List<RemoteFilesDetails> parseDataByTwo(DirRemoteDetailsList rdl) {
        // Case two: a video becomes one flat item, and any other type becomes a single folder item
        // whose children are the entry's files.
        List<RemoteFilesDetails> lastList = new CopyOnWriteArrayList<RemoteFilesDetails>();
        String fileName = rdl.getName();
        if (rdl.getType() == RemoteFileType.TYPE_VIDEO) {
            RemoteFilesDetails details = new RemoteFilesDetails();
            details.setFileData(rdl.getModifyTime());
            details.setIsSelect(false);
            details.setSubTitles(rdl.getSubTitles());
            // The path is everything before the last slash, so "/mnt/sd/Movies/a.mkv" gives
            // "/mnt/sd/Movies". The name must contain a slash, because -1 from lastIndexOf makes
            // substring throw.
            details.setFilePath(fileName.substring(0, fileName.lastIndexOf("/")));
            details.setFileType(RemoteFileType.TYPE_VIDEO.getValue());
            details.setFileName(fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length()));
            details.setFileSize(rdl.getSize());
            lastList.add(details);
        } else {
            // The folder name is the last segment once the trailing slash is gone:
            // "/mnt/sd/Movies/Show/" becomes "Show".
            String folderName = subStrSuffix(fileName, "/");
            folderName = folderName.substring(folderName.lastIndexOf("/") + 1, folderName.length());
            RemoteFilesDetails details = new RemoteFilesDetails();

            details.setFileName(folderName);
            details.setFileType(rdl.getType().getValue());
            details.setFileData(rdl.getModifyTime());
            details.setFilePath(subStrSuffix(rdl.getName(), "/"));
            details.setFileSize(rdl.getSize());

            List<DirRemoteDetailsListFile> fileList = rdl.getFiles();
            // Children are built as RemoteFilesDetails but stored in a RemoteFilesDetailsFields
            // list, so RemoteFilesDetails is a subtype of RemoteFilesDetailsFields.
            List<RemoteFilesDetailsFields> details_items = new ArrayList<RemoteFilesDetailsFields>();
            int fSize = fileList != null ? fileList.size() : 0;
            for (int j = 0; j < fSize; j++) {
                DirRemoteDetailsListFile dlf = fileList.get(j);

                RemoteFilesDetails detail_fields = new RemoteFilesDetails();
                detail_fields.setSubTitles(dlf.getSubTitles());
                detail_fields.setFileData(dlf.getModifyTime());
                detail_fields.setIsSelect(false);
                // Every child takes the folder's path, not a path cut from its own name.
                detail_fields.setFilePath(subStrSuffix(rdl.getName(), "/"));
                detail_fields.setFileType(dlf.getType().getValue());
                detail_fields.setFileName(dlf.getName().substring(dlf.getName().lastIndexOf("/") + 1, dlf.getName().length()));
                detail_fields.setFileSize(dlf.getSize());

                details_items.add(detail_fields);
            }

            details.setDetails(details_items);

            lastList.add(details);
        }
        return lastList;
    }

    /**
     * 第三种组合情形
     */
    private List<RemoteFilesDetails> parseDataByThree(DirRemoteDetailsList rdl) {

        // Case three: a video is wrapped in a folder item named after its parent folder, typed
        // TYPE_DIR, with the video as the only child.
        List<RemoteFilesDetails> lastList = new CopyOnWriteArrayList<RemoteFilesDetails>();

        String fileName = rdl.getName();
        RemoteFilesDetails details = new RemoteFilesDetails();
        details.setFileData(rdl.getModifyTime());
        details.setIsSelect(false);
        details.setFilePath(fileName.substring(0, fileName.lastIndexOf("/")));
        details.setFileType(RemoteFileType.TYPE_DIR.getValue());
        // For "/mnt/sd/Movies/Show/ep1.mkv", the folder path is "/mnt/sd/Movies/Show" and cutting
        // again at its last slash leaves "Show" as the name. The child keeps "ep1.mkv" and the
        // same path.
        fileName = fileName.substring(0, fileName.lastIndexOf("/"));
        fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
        details.setFileName(fileName);
        details.setFileSize(rdl.getSize());

        RemoteFilesDetails fieldDetails = new RemoteFilesDetails();
        fieldDetails.setFileName(rdl.getName().substring(rdl.getName().lastIndexOf("/") + 1, rdl.getName().length()));
        fieldDetails.setFilePath(rdl.getName().substring(0, rdl.getName().lastIndexOf("/")));
        fieldDetails.setFileType(RemoteFileType.TYPE_VIDEO.getValue());
        fieldDetails.setSubTitles(rdl.getSubTitles());

        List<RemoteFilesDetailsFields> details_items = new ArrayList<RemoteFilesDetailsFields>();
        details_items.add(fieldDetails);
        details.setDetails(details_items);
        lastList.add(details);

        return lastList;
    }

    /**
     * 第四种组合情形
     */
    private List<RemoteFilesDetails> parseDataByFour(DirRemoteDetailsList rdl) {
        // Builds a disc item and its single child. Both are typed TYPE_BDMV whatever type the
        // input carries, and both take the input's size.
        List<RemoteFilesDetails> lastList = new CopyOnWriteArrayList<RemoteFilesDetails>();

        String fileName = rdl.getName();
        RemoteFilesDetails details = new RemoteFilesDetails();
        details.setFileData(rdl.getModifyTime());
        details.setIsSelect(false);
        details.setFilePath(fileName.substring(0, fileName.lastIndexOf("/")));
        details.setFileType(RemoteFileType.TYPE_BDMV.getValue());
        // Splitting "/mnt/sd/Movies/Film/BDMV/index.bdmv" gives ["", mnt, sd, Movies, Film, BDMV,
        // index.bdmv]. The third from last, Film, names the disc, and the item path is
        // "/mnt/sd/Movies/Film/BDMV".
        String[] fileNames=fileName.split(File.separator);
        fileName=fileNames[fileNames.length-3];
        details.setFileName(fileName);
        details.setFileSize(rdl.getSize());

        RemoteFilesDetails fieldDetails = new RemoteFilesDetails();
        fieldDetails.setFileName(rdl.getName().substring(rdl.getName().lastIndexOf("/") + 1, rdl.getName().length()));
        fieldDetails.setFilePath(rdl.getName().substring(0, rdl.getName().lastIndexOf("/")));
        fieldDetails.setFileType(RemoteFileType.TYPE_BDMV.getValue());
        fieldDetails.setFileSize(rdl.getSize());

        fieldDetails.setSubTitles(rdl.getSubTitles());

        List<RemoteFilesDetailsFields> details_items = new ArrayList<RemoteFilesDetailsFields>();
        details_items.add(fieldDetails);
        details.setDetails(details_items);
        lastList.add(details);

        return lastList;
    }

    /**
     * 第五种组合情形
     */
    private List<RemoteFilesDetails> parseDataByFive(DirRemoteDetailsList dirRemoteDetailsList) {
        // For a directory ending in /bdmv/, the first child whose name ends with index.bdmv (any
        // letter case) becomes a standalone entry built by parseDataByFour. The loop stops at that
        // match, and without one the list stays empty.
        List<RemoteFilesDetails> lastList = new CopyOnWriteArrayList<RemoteFilesDetails>();
        List<DirRemoteDetailsListFile> file = dirRemoteDetailsList.getFiles();
        for (DirRemoteDetailsListFile detailsListFile : file) {
            if (detailsListFile.getName().toLowerCase().endsWith("index.bdmv")) {
                DirRemoteDetailsList mDirRemoteDetailsList = new DirRemoteDetailsList();
                mDirRemoteDetailsList.setModifyTime(detailsListFile.getModifyTime());
                mDirRemoteDetailsList.setSize(detailsListFile.getSize());
                // This type has no effect on the result, because parseDataByFour sets TYPE_BDMV on
                // both items it makes.
                mDirRemoteDetailsList.setType(RemoteFileType.TYPE_VIDEO.getValue());
                mDirRemoteDetailsList.setName(detailsListFile.getName());
                mDirRemoteDetailsList.setSubTitles(detailsListFile.getSubTitles());
                lastList.addAll(parseDataByFour(mDirRemoteDetailsList));
                break;
            }
        }
        return lastList;
    }

    /**
     * 正常的视频文件或者文件夹
     */
    private List<RemoteFilesDetails> parseDataByOtherAll(DirRemoteDetailsList json) {
        // A video entry becomes one item, and a directory becomes one video-typed item per child
        // file. Any other type gives an empty list.
        List<RemoteFilesDetails> lastList = new CopyOnWriteArrayList<RemoteFilesDetails>();
        if (json.getType() == RemoteFileType.TYPE_VIDEO) {
            String fileName = json.getName();
            RemoteFilesDetails details = new RemoteFilesDetails();
            details.setFileData(json.getModifyTime());
            details.setIsSelect(false);
            details.setFilePath(fileName.substring(0, fileName.lastIndexOf("/")));
            details.setFileType(RemoteFileType.TYPE_VIDEO.getValue());
            details.setFileName(fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length()));
            details.setFileSize(json.getSize());
            details.setSubTitles(json.getSubTitles());
            lastList.add(details);
        } else if (json.getType() == RemoteFileType.TYPE_DIR) {
            List<DirRemoteDetailsListFile> files = json.getFiles();
            for (DirRemoteDetailsListFile file : files) {
                String fileName = file.getName();
                RemoteFilesDetails details = new RemoteFilesDetails();
                details.setSubTitles(file.getSubTitles());
                details.setFileData(file.getModifyTime());
                details.setIsSelect(false);
                details.setFilePath(fileName.substring(0, fileName.lastIndexOf("/")));
                details.setFileType(RemoteFileType.TYPE_VIDEO.getValue());
                details.setFileName(fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length()));
                lastList.add(details);
            }
        }
        return lastList;
    }

    private String judgeIndex(String[] trace, int index) {
        // Returns the element only when 0 < index < length, otherwise "". A name without a slash
        // splits into one element, so every lookup on it yields "".
        return trace != null ? (index > 0 && index < trace.length) ? trace[index] : "" : "";
    }

    /**
     * 分类判断
     */
    public List<RemoteFilesDetails> category(DirRemoteFile detailsList) {
        // A null response, a null header or an unsuccessful header gives an empty list. The
        // pruning pass below removes entries from the response's own list in place.
        List<RemoteFilesDetails> lastList = new ArrayList<RemoteFilesDetails>();
        if (detailsList != null && detailsList.getBasicResponseHeader() != null) {
            if (detailsList.getBasicResponseHeader().isSuccess()) {
                DirRemoteDetailsContent drdc = detailsList.getDetail();
                DirRemoteDetailsList rdl;
                int listSize = drdc != null && drdc.getList() != null ? drdc.getList().size() : 0;


                // First pass: collects disc folder names found at one fixed depth.
                // "/mnt/sd/Movies/Film/BDMV/STREAM/" splits into ["", mnt, sd, Movies, Film, BDMV,
                // STREAM]; segment 5 is BDMV in any letter case, so Film is added. BDMV folders at
                // other depths are not collected.
                Set<String> bdmvSetDir = new HashSet<String>();
                for (int j = 0; j < listSize; j++) {
                    rdl = drdc.getList().get(j);
                    String[] traces = rdl.getName().split("/");
                    if (traces.length>5) {
                        if (traces[5].toLowerCase().equals("bdmv")) {
                            bdmvSetDir.add(traces[4]);
                        }
                    }
                }



                if (listSize>0) {
                    // Second pass, with Film collected: "/mnt/sd/Movies/Film/CERTIFICATE/" is
                    // removed, because its parent is Film. "/mnt/sd/Movies/Film/BDMV/" stays,
                    // because split drops the trailing empty string and leaves BDMV last.
                    // "/mnt/sd/Movies/Film/" is removed if it has files.
                    Iterator<DirRemoteDetailsList> iterator = drdc.getList().iterator();
                    while (iterator.hasNext()) {
                        DirRemoteDetailsList dirRemoteDetailsList = iterator.next();
                        String[] traces = dirRemoteDetailsList.getName().split("/");
                        if (bdmvSetDir.contains(traces[traces.length-2]) && !traces[traces.length-1].toLowerCase().equals("bdmv")){
                            iterator.remove();
                            continue;
                        }

                        if (dirRemoteDetailsList.getFiles()!=null && dirRemoteDetailsList.getFiles().size()>0 && bdmvSetDir.contains(traces[traces.length-1])){
                            iterator.remove();
                        }

                    }
                }

                // The size is read again because the second pass may have shortened the list.
                int listSizeCount = drdc != null && drdc.getList() != null ? drdc.getList().size() : 0;
                for (int i = 0; i < listSizeCount; i++) {
                    rdl = drdc.getList().get(i);
                    String[] trace = rdl.getName().split("/");
                    if (trace == null) return lastList;
                    // The checks run from the last segment outward and the first match wins. An
                    // entry whose own segment passes filterFolder is case one even if its parent
                    // would pass too.
                    if (FilterUtils.filterFolder(judgeIndex(trace, trace.length - 1))) {//归类第一类型
                        lastList.addAll(parseDataByOne(rdl));
                    } else if (FilterUtils.filterFolder(judgeIndex(trace, trace.length - 2))) {//归类第二类型
                        lastList.addAll(parseDataByTwo(rdl));
                    } else if (FilterUtils.filterFolder(judgeIndex(trace, trace.length - 3)) && RemoteFileType.TYPE_VIDEO.equals(rdl.getType())) {//归类第三类型
                        lastList.addAll(parseDataByThree(rdl));
                    } else if (isBdmvVideo(rdl.getName())) {//归类BDMV 特殊情况
                        if (FilterUtils.isBdmv(rdl.getName()) && FilterUtils.isEndBdmv(rdl.getName()) && FilterUtils.filterFolder(judgeIndex(trace, trace.length - 4)) && RemoteFileType.TYPE_VIDEO.equals(rdl.getType())) {
                           lastList.addAll(parseDataByFour(rdl));
                        }

                        if (isDirEndWidthBdmv(rdl.getName()) && RemoteFileType.TYPE_DIR.equals(rdl.getType())) {
                            lastList.addAll(parseDataByFive(rdl));
                        }
                    } else if (!FilterUtils.isBdmv(rdl.getName()) || isBdmvVideo(rdl.getName())) {
                        LogUtils.i(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>非特殊目录下数据");
                    }
                }
            } else {
                return lastList;
            }
        } else {
            return lastList;
        }
        return lastList;
    }

    /**
     * 判断是否为BDMV中的视频文件
     */
    private boolean isBdmvVideo(String fileName) {
        // Lowercases the path, so any letter case of a bdmv segment matches anywhere in it, not
        // only as the last folder.
        return fileName.toLowerCase().contains(bdmvSplit);
    }

    private boolean isDirEndWidthBdmv(String dirName) {
        // True only when the name still ends with the slash after the bdmv segment, as in
        // "/mnt/sd/Movies/Film/BDMV/".
        return dirName.toLowerCase().endsWith(bdmvSplit);
    }



    /**
     * Strips a leading bracketed tag and the extension. "[HD]Movie.mkv" becomes "Movie",
     * "[HD].Movie.mkv" and "[HD].Movie" become "Movie", "[HD]" stays "[HD]". A name not starting
     * with "[" is returned whole, extension included.
     */
    public String substring(String fileName) {
        String nameAsShow = "";
        if (fileName.startsWith("[")) {
            int index = fileName.indexOf("]");
            // Without a "]", indexOf gives -1 and temp is the whole name, so "[HD.mkv" comes out
            // as "[HD".
            String temp = fileName.substring(index + 1, fileName.length());
            if (temp.indexOf(".") == 0) {
                String str = temp.substring(1, temp.length());
                nameAsShow = str.contains(".") ? str.substring(0, str.lastIndexOf(".")) : str;
            } else if (temp.contains(".")) {
                nameAsShow = temp.substring(0, temp.lastIndexOf("."));
            } else if (TextUtils.isEmpty(temp)) {
                nameAsShow = fileName;
            } else {
                nameAsShow = temp;
            }
        } else {
            nameAsShow = fileName;
        }
        return nameAsShow;
    }

    /**
     * Does the whole load off the main thread and passes the sorted list, or null on failure, to
     * onPostExecute.
     */
    private class LoadTask extends AsyncTask<Map<String,String>, Void, List<RemoteFilesDetails>> {

        /**
         * These keys hold the two lists from getLoadPathName: request strings for XCloudAPI under
         * LOADER_PATH, and plain folder paths under SYNC_PATH.
         */
        private static final String LOADER_PATH = "loader_path";
        private static final String SYNC_PATH = "sync_path";
        // The text onPostExecute gives the listener when the load fails.
        private int failedLabel = R.string.video_home_show_empty_label;

        /**
         * Blocks the background thread until a response reaches status 0 or 2, then returns it. A
         * null first response is returned at once, and a response without detail counts as status
         * 2.
         */
        private DirRemoteFile loaderRemoteFile(DirRemoteFile dirRemoteFile,String path) {
            DirRemoteFile detailsList = dirRemoteFile;
            VideoDataLoader.this.dirRemoteFile=dirRemoteFile;
            try {
                if (dirRemoteFile==null)return dirRemoteFile;
                int scanStatus;
                LogUtils.i("远程磁盘的数据状态:"+(dirRemoteFile.getDetail() != null ? dirRemoteFile.getDetail().getStatus() : "参数错误"));
                boolean loopFlag = true;
                // 状态为1时磁盘仍在扫描，隔2秒重新请求
                while (loopFlag) {
                    scanStatus = dirRemoteFile.getDetail() != null ? dirRemoteFile.getDetail().getStatus() : 2;
                    switch (scanStatus) {
                        case 0:
                        case 2:
                            loopFlag = false;
                            detailsList = dirRemoteFile;
                            break;
                        case 1:
                            // Runs on the task's background thread, not the main thread.
                            completedListener.onScanDisk();
                            TimeUnit.SECONDS.sleep(2);
                            dirRemoteFile = XCloudAPI.getRemoteVideo(path);
                            break;
                        default:
                            break;
                    }
                }
            } catch (InterruptedException e) {
                // If the wait is interrupted, the first response is returned, since detailsList
                // changes only when a final status is reached.
                e.printStackTrace();
            }
            return detailsList;
        }

        /**
         * Joins each usable card's mount dir with each ConnectionConstant.SPECIALLIST entry. Each
         * path goes under SYNC_PATH and its request string under LOADER_PATH, with contains checks
         * dropping duplicates and keeping first-seen order. An empty card list gives two empty
         * lists.
         */
        private Map<String,List<String>> getLoadPathName() {
            Map<String,List<String>> resultMap = new ConcurrentHashMap<String, List<String>>();
            StorageManager storageManager=StorageManager.getInstance();
            List<TFCard> tfCardList=storageManager.getUseableTfcardList(false,false,true);


            List<String> synXcloudPathList=new CopyOnWriteArrayList<String>();
            List<String> loaderPathList=new CopyOnWriteArrayList<String>();
            for (TFCard tfCard:tfCardList){
                String path = tfCard.getMountDir();
                for (String mPreSync:ConnectionConstant.SPECIALLIST) {
                   String mPre=null;
                    // Mount dirs "/mnt/sd/" and "/mnt/sd" both give "/mnt/sd/" plus the entry, so
                    // the duplicate check treats them as one path.
                    if (path.endsWith(File.separator)) {
                       mPre=path + mPreSync;
                    }else {
                       mPre=path + File.separator + mPreSync;
                    }

                    if (!synXcloudPathList.contains(mPre)) {
                        synXcloudPathList.add(mPre);
                    }
                    String loadPath=getScanDiskParams(mPre);
                    if (!loaderPathList.contains(loadPath)) {
                       loaderPathList.add(loadPath);
                    }
                }
            }
            resultMap.put(LOADER_PATH, loaderPathList);
            resultMap.put(SYNC_PATH, synXcloudPathList);

            return resultMap;
        }

        /**
         * Stores the folder paths in Global, scans each request in order and classifies every
         * result with category. On success each item gets a display name from substring, the count
         * goes to remoteCount, and the list is sorted with CollectionsVideoFile.
         */
        @Override
        protected List<RemoteFilesDetails> doInBackground(Map<String,String>... params) {
            try {
                List<RemoteFilesDetails> filesDetailsList = null;
                List<RemoteFilesDetails> detailsList = new ArrayList<RemoteFilesDetails>();
                List<RemoteFilesDetails> falseRemoteList = new ArrayList<RemoteFilesDetails>();
                Map<String,List<String>> pathNames = getLoadPathName();
                if (pathNames.containsKey(SYNC_PATH)){
                    Global.getInstance().setScanSyncPath(pathNames.get(SYNC_PATH));
                }
                DirRemoteFile firstRemoteFile = null;
                if (pathNames.containsKey(LOADER_PATH)) {
                    for(String path:pathNames.get(LOADER_PATH)){
                        XLog.i(">>>>>>>>>scanPath="+path);
                        firstRemoteFile = XCloudAPI.getRemoteVideo(path);
                        // Each path waits for its own scan to finish before the next request
                        // starts.
                        DirRemoteFile scannedRemoteFile=loaderRemoteFile(firstRemoteFile,path);
                        filesDetailsList = category(scannedRemoteFile);
                        falseRemoteList.addAll(filesDetailsList);
                    }

                }

                // Success is judged only on the first response of the last path scanned, while
                // falseRemoteList holds results from every path. With no scan paths, firstRemoteFile
                // stays null and the load fails.
                if (firstRemoteFile != null && firstRemoteFile.getBasicResponseHeader().isSuccess()) {
                    RemoteFilesDetails filesDetails = null;
                    String name = null;
                    String showName;
                    int filesDetailsSize = falseRemoteList.size();
                    for (int i = 0; i < filesDetailsSize; i++) {
                        filesDetails = falseRemoteList.get(i);
                        name = filesDetails.getFileName();
                        // showName is set in place on the items from category; the file name
                        // itself is left as it is.
                        showName = substring(name);
                        filesDetails.setShowName(showName);
                        detailsList.add(filesDetails);
                    }
                    // Counted before sorting; sorting does not change the size.
                    remoteCount = detailsList.size();
                    Collections.sort(detailsList, new CollectionsVideoFile());
                    return detailsList;
                }
                // After this the method returns null, and onPostExecute tells the listener of the
                // failure with the connection label.
                failedLabel = R.string.video_home_show_connection_failed_label;
            } catch (Exception e) {
                // An exception returns null with failedLabel still at the empty label, because the
                // reassignment above is skipped.
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(List<RemoteFilesDetails> videoInfos) {
            // With no listener the result is dropped. A null list reports failure with the label
            // chosen in doInBackground; otherwise the list and remoteCount go to
            // onCompletedSucceed.
            if (VideoDataLoader.this.completedListener != null) {
                if (videoInfos == null) {
                    VideoDataLoader.this.completedListener.onCompletedFailed(XCloudApplication.getInstance().getString(failedLabel));
                } else {
                    VideoDataLoader.this.completedListener.onCompletedSucceed(videoInfos, remoteCount);
                }
            }
        }
    }

}
