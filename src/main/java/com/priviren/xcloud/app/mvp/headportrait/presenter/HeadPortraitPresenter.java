/*
 * Loads the logged-in user's head portrait and a blurred copy of it, and hands both bitmaps to an
 * IHeadPortraitUI on the UI thread. loadHeadPortrait stores the view and starts the loading thread
 * only when no earlier one is still alive. That thread first shows any cached image recorded in
 * SQLite. It then asks the server and either shows a default image, or downloads, blurs, saves and
 * records a new portrait when the cache is missing or out of date. Blurred copies are cropped by
 * centerSquareScaleBmp first and saved beside the source as gaosi.png, while listeners are
 * notified separately through notifyHeadDownloadStateChanged.
 */
package com.priviren.xcloud.app.mvp.headportrait.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.mvp.headportrait.iview.IHeadPortraitUI;
import com.priviren.xcloud.app.mvp.headportrait.listener.DownloadHeadStateListener;
import com.priviren.xcloud.app.mvp.headportrait.mode.bean.HeadPortraitBean;
import com.priviren.xcloud.app.mvp.headportrait.mode.modeimpl.HeadPortrait;
import com.priviren.xcloud.app.tools.ThreadUtils;
import com.priviren.xcloud.tools.FileUtil;
import com.lhkj.blurdemo.util.FastBlur;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载头像的Presenter
 */
public class HeadPortraitPresenter {
    private static HeadPortraitPresenter headPortraitPresenter = null;

    /**
     * State codes for notifyHeadDownloadStateChanged; each selects one listener callback, and
     * codes 2 and 3 also require a path argument.
     */
    private static final int DOWNLOAD_HEAD_START = 1;
    private static final int DOWNLOAD_HEAD_FROM_LOCAL_OVER = 2;
    private static final int DOWNLOAD_HEAD_FROM_SERVER_OVER = 3;
    private static final int SET_DEFAULT_OVER = 4;

    private List<DownloadHeadStateListener> downloadHeadStateListeners = new ArrayList<>();

    private int headDownloadState = -1;
    ArrayDeque<IHeadPortraitUI> requestDownHeadTasks = new ArrayDeque<>();// 用户的请求队列
    private IHeadPortraitUI headPortraitView; //头像页面
    private Thread loadHeadThread; // 加载头像的线程
    private HeadPortrait headPortraitMode = new HeadPortrait();
    private Global global = Global.getInstance();

    /**
     * Adds l only if it is non-null and not already present, so registering the same listener
     * twice still gives one callback per notification.
     */
    public void addDownloadHeadStateListener(DownloadHeadStateListener l) {
        if (l != null && !downloadHeadStateListeners.contains(l))
            downloadHeadStateListeners.add(l);
    }

    /**
     * Null or unregistered listeners are ignored.
     */
    public void removeDownloadHeadStateListener(DownloadHeadStateListener l) {
        if (l != null && downloadHeadStateListeners.contains(l))
            downloadHeadStateListeners.remove(l);
    }

    /**
     * 通知所有的头像监听者头像状态改变
     *
     * @param headDownloadState
     * @param localFilePath
     */
    public synchronized void notifyHeadDownloadStateChanged(int headDownloadState, String... localFilePath) {
        // Walks listeners in registration order. For codes 2 and 3 it reads localFilePath[0], so
        // those codes must be passed with at least one path or an ArrayIndexOutOfBoundsException
        // is thrown; unknown codes do nothing.
        if (downloadHeadStateListeners != null && !downloadHeadStateListeners.isEmpty()) {
            for (DownloadHeadStateListener l : downloadHeadStateListeners) {
                switch (headDownloadState) {
                    case DOWNLOAD_HEAD_START:
                        l.onDownHeadStart();
                        break;
                    case DOWNLOAD_HEAD_FROM_LOCAL_OVER:
                        l.onLoadHeadFromLocalOver(localFilePath[0]);
                        break;
                    case DOWNLOAD_HEAD_FROM_SERVER_OVER:
                        l.onLoadHeadFromServerOver(localFilePath[0]);
                        break;
                    case SET_DEFAULT_OVER:
                        l.onSetDefaultHeadOver();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void loadHeadPortrait(IHeadPortraitUI headPortraitView) {

        // The running thread reads this field when it posts results, so a call made while a load
        // is still running sends that load's results to the newer view instead of starting a
        // second thread.
        this.headPortraitView = headPortraitView;
        performLoadHeadPortrait();
    }

    /**
     * 有用户需要获取头像，获取头像到指定的路径
     */
    private synchronized void performLoadHeadPortrait() {
        // Nothing is loaded when the user is not logged in.
        if (global.isLogin()){
            // Being synchronized makes this check-and-start atomic between callers, so at most one
            // loading thread runs at a time.
            if (loadHeadThread == null || !loadHeadThread.isAlive()) {
                loadHeadThread = new Thread() {
                    @Override
                    public void run() {
                        try {


                            // Step 1 shows the portrait cached in SQLite right away, so the view
                            // is filled before the slower server query finishes.
                            final HeadPortraitBean localHeadPortraitBean = headPortraitMode.getHeadInfoFromSQL();
                            if (localHeadPortraitBean != null) {
                                //1. 获取sqlite中保存头像的路径,在本地上加载保存的头像
                                String sqlLocalPath = localHeadPortraitBean.getLocalHeadpath();
                                if (!TextUtils.isEmpty(sqlLocalPath) && new File(sqlLocalPath).exists()) {
                                    // The blurred copy sits next to the source; for example
                                    // /a/b/head.jpg maps to /a/b/gaosi.png.
                                    final String localGaosiPath = sqlLocalPath.substring(0, sqlLocalPath.lastIndexOf("/")) + "/gaosi.png";
                                    final Bitmap  srcHeadFileBmp = headPortraitMode.getSrcHeadBmpFromFile(sqlLocalPath);
                                    final Bitmap gaosiHeadFileBmp = headPortraitMode.getSrcHeadBmpFromFile(localGaosiPath);
                                    // If both files decode they are shown as they are. If only the
                                    // source decodes, the blur is rebuilt below. If the source
                                    // fails to decode, nothing is shown from the cache.
                                    if (srcHeadFileBmp != null && gaosiHeadFileBmp != null) {
                                        ThreadUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                headPortraitView.showHeadPortrait(srcHeadFileBmp,gaosiHeadFileBmp);
                                            }
                                        });
                                    }
                                    if (srcHeadFileBmp != null && gaosiHeadFileBmp == null) {
                                        //没有gaosi图片，需要重新生成高斯头像
                                        Bitmap scleBmp = centerSquareScaleBmp(srcHeadFileBmp.copy(srcHeadFileBmp.getConfig(), true));
                                        // Blur radius is 50. The cropped input is recycled
                                        // afterwards unless the blur returned that same object.
                                        final Bitmap gaosiBmp = FastBlur.doBlurJniArray(scleBmp, 50, false);
                                        if (scleBmp != gaosiBmp && !scleBmp.isRecycled()) {
                                            scleBmp.recycle();
                                        }
                                        // The rebuilt blur is written to gaosi.png so the next
                                        // load finds it; the finally block closes the stream even
                                        // if compress throws.
                                        FileOutputStream fos = new FileOutputStream(localGaosiPath);
                                        try {
                                            gaosiBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                        } finally {
                                            fos.close();
                                        }
                                        ThreadUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                headPortraitView.showHeadPortrait(srcHeadFileBmp,gaosiBmp);
                                            }
                                        });

                                    }

                                }
                            }

                            //2.加载服务器的头像
                            final HeadPortraitBean severHeadPortraitBean = headPortraitMode.getHeadInfoFromServer();
                            //3.服务端头像和本地sql都没有  则需要展示默认头像，
                            //3.1 经检查本地是否存在  本地有则加载，
                            if (severHeadPortraitBean == null && localHeadPortraitBean == null) {
                                // Neither the server nor SQLite has a portrait, so the bundled
                                // default_head image is shown with a blurred default that is
                                // cached under xCloud/.res on external storage.
                                String localGaosiPath = FileUtil.getSDCardPath() + "/" + "xCloud/.res" + "/";

                                File localGaosiFile = new File(localGaosiPath + "/default_gaosi.png");
                                // The saved blurred default is reused when present; otherwise the
                                // resource is blurred once here and saved for later loads.
                                if (localGaosiFile.exists()) {
                                    final Bitmap defaultGaosi = BitmapFactory.decodeFile(localGaosiPath + "/default_gaosi.png");
                                    final Bitmap tempBmp = BitmapFactory.decodeResource(
                                            global.getCurActivity().getResources(), R.mipmap.default_head);
                                    ThreadUtils.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            headPortraitView.showHeadPortrait(tempBmp,defaultGaosi);
                                        }
                                    });
                                } else {
                                    final Bitmap tempBmp = BitmapFactory.decodeResource(
                                            global.getCurActivity().getResources(), R.mipmap.default_head);
                                    // The resource bitmap is copied because the crop recycles its
                                    // input, and tempBmp is still displayed.
                                    Bitmap  scleBmp =centerSquareScaleBmp(tempBmp.copy(tempBmp.getConfig(), true));
                                    final Bitmap defaultGaosi = FastBlur.doBlurJniArray(scleBmp, 50, false);
                                    if (scleBmp != defaultGaosi && !scleBmp.isRecycled()) {
                                        scleBmp.recycle();
                                    }
                                    ThreadUtils.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            headPortraitView.showHeadPortrait(tempBmp,defaultGaosi);
                                        }
                                    });
                                    // The directory is created before saving, since the default
                                    // blur may be the first file written there.
                                    File defaultgaosiAbs = new File(localGaosiPath);
                                    if (!defaultgaosiAbs.exists()) {
                                        defaultgaosiAbs.mkdirs();
                                    }
                                    headPortraitMode.saveGaosiHeadToFile(defaultgaosiAbs + "/default_gaosi.png", defaultGaosi);
                                }


                            } else if (severHeadPortraitBean != null) {
                                //4. 服务端有头像，检查服务器和本地头像是否需要升级
                                boolean needUpgrete = false;
                                // Step 4 re-downloads when there is no cached record, when the
                                // cached file is missing, or when the server reports a non-empty
                                // URL that differs from the cached one. An empty server URL with
                                // an existing cached file keeps the cache.
                                if (localHeadPortraitBean != null) {
                                    String cacheSeverUrl = localHeadPortraitBean.getServerHeadUrl();
                                    String cacheLocalPath = localHeadPortraitBean.getLocalHeadpath();
                                    if (TextUtils.isEmpty(cacheLocalPath) || !new File(cacheLocalPath).exists()) {
                                        needUpgrete = true;
                                    } else if (!TextUtils.isEmpty(severHeadPortraitBean.getServerHeadUrl()) && !severHeadPortraitBean.getServerHeadUrl().equals(cacheSeverUrl)) {
                                        needUpgrete = true;
                                    }
                                } else {
                                    needUpgrete = true;
                                }
                                if (needUpgrete) {
                                    //下载 并更新服务器头像信息到sql中，刷新缓存
                                    HeadPortraitBean localHeadTemp = headPortraitMode.downloadHeadImageFromSever(severHeadPortraitBean);
                                    // A null result means the download did not produce a local
                                    // file, so the cached image shown in step 1, if any, stays on
                                    // screen.
                                    if (localHeadTemp != null) {
                                        String localSrcPath = localHeadTemp.getLocalHeadpath();
                                        final String localGaosiPath = localSrcPath.substring(0, localSrcPath.lastIndexOf("/")) + "/gaosi.png";

                                        final Bitmap srcHead = BitmapFactory.decodeFile(localSrcPath);
                                        // The copy is cropped and blurred, because
                                        // centerSquareScaleBmp recycles its argument while srcHead
                                        // is still shown.
                                        Bitmap tempGaosi = srcHead.copy(srcHead.getConfig(),true);
                                        Bitmap scleBmp = centerSquareScaleBmp(tempGaosi);//对图片数据进行裁剪，操作之后进行高斯模糊处理，返回高斯模糊之后的图片
                                        final Bitmap gaosiBmp = FastBlur.doBlurJniArray(scleBmp, 50, false);
                                        if (scleBmp != gaosiBmp && !scleBmp.isRecycled()) {
                                            scleBmp.recycle();
                                        }
                                        // The view is updated before the blur file and SQL record
                                        // are saved, so the user sees the new portrait without
                                        // waiting for disk writes.
                                        ThreadUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                headPortraitView.showHeadPortrait(srcHead,gaosiBmp);
                                            }
                                        });
                                        // Order is blur file, then SQL record, then removal of the
                                        // previous cached source, so the database points at the
                                        // new file before the old one goes.
                                        headPortraitMode.saveGaosiHeadToFile(localGaosiPath, gaosiBmp);
                                        headPortraitMode.saveHeadInfoToSQL(localHeadTemp);
                                        if (localHeadPortraitBean != null && !TextUtils.isEmpty(localHeadPortraitBean.getLocalHeadpath())) {
                                            File oldCache = new File(localHeadPortraitBean.getLocalHeadpath());
                                            if (oldCache.exists()) {
                                                oldCache.delete();
                                            }
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // Any failure ends this load with only a stack trace; neither the view
                            // nor the listeners are told of the error.
                            e.printStackTrace();

                        }
                    }



                };
                loadHeadThread.start();
            }
        }else {
            ThreadUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                }
            });

        }

    }


    /**
     * 对图片的裁剪，居中裁剪，裁剪后回收原图
     * @param srcBmp
     * @return
     */
    public static  Bitmap centerSquareScaleBmp(Bitmap srcBmp){//居中裁剪
        // Keeps the middle 5/7 of the width and 4/7 of the height, so the result is square only
        // when both come out equal. For a 700x700 bitmap: width 500, height 400,
        // x=(700-500)/2=100, y=(700-300... more exactly (700-400)/2=150; integer division
        // truncates each term.
        int bmpW = srcBmp.getWidth();//图片宽度
        int bmpH = srcBmp.getHeight();//图片高度
        int x = (bmpW - bmpW*5/7) / 2;// 从x开始
        int y = (bmpH - bmpH*4/7) / 2;// 从y开始
        int width =bmpW*5/7;// 宽度
        int height =bmpH*4/7;// 高度
        // createBitmap can return the source itself, so the source is recycled only when a
        // distinct bitmap came back. Callers must not use the argument after this call.
        Bitmap scleBmp = Bitmap.createBitmap(srcBmp, x, y, width, height);
        if(srcBmp != scleBmp && !srcBmp.isRecycled()){
            srcBmp.recycle();
        }
        return scleBmp;
    }


}
