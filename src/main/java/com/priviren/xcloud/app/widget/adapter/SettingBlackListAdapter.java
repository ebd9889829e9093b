/*
 * Backs a list of blocked devices: each row shows a name and a vendor icon, plus a button that
 * lifts the block for that device's MAC. Names come from the device record and are replaced by an
 * entry in phoneAliasMap when one exists for the dash-separated MAC. Icons are found by a MAC
 * prefix in macToVendors; on a miss, IconAsync resolves the vendor off the UI thread and caches it
 * in that map and the SQLite helper. A row button opens a confirmation dialog, then a worker
 * thread asks the router to drop the filter, posting BlackEvent step 4 before the request and step
 * 5 with the result. Data changes go through runOnUiThread, so the context must be an Activity.
 */
package com.priviren.xcloud.app.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.domain.envent.BlackEvent;
import com.priviren.xcloud.app.interfaces.CallBack;
import com.priviren.xcloud.app.interfaces.IAdapterInterface;
import com.priviren.xcloud.app.manager.DeviceManager;
import com.priviren.xcloud.app.manager.UMengManager;
import com.priviren.xcloud.app.thirdsrc.enventbus.EventBus;
import com.priviren.xcloud.app.tools.ScreenUtils;
import com.priviren.xcloud.app.widget.view.XAlertDialog;
import com.priviren.xcloud.app.widget.view.XProgressDialog;
import com.priviren.xcloud.app.widget.view.XToast;
import com.priviren.xcloud.constant.ConnectionConstant;
import com.priviren.xcloud.correspondence.router.UBusAPI;
import com.priviren.xcloud.datebases.MacVendorSqliteHelper;
import com.priviren.xcloud.model.MacWithVendor;
import com.priviren.xcloud.model.bases.Domain;
import com.priviren.xcloud.model.enumType.DeviceVendorCode;
import com.priviren.xcloud.model.routerubus.BlackByMacFilterResponse;
import com.priviren.xcloud.model.xcloud.BlackListDeviceInfo;
import com.priviren.xcloud.tools.XLog;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 黑名单adapter
 */
public class SettingBlackListAdapter extends BaseAdapter implements IAdapterInterface,
        View.OnClickListener {

    /**
     * Rows shown by the list; the constructor keeps the caller's list object, so later clear and
     * addAll calls change that same list.
     */
    private List<BlackListDeviceInfo> blackListDeviceInfos = new ArrayList<BlackListDeviceInfo>();
    private LayoutInflater inflater;
    private ViewHolder viewHolder;
    private Context context;
    private MacVendorSqliteHelper macVendorSqliteHelper;
    /**
     * Keyed by formatMAC output, for example "AA-BB-CC", and filled in by IconAsync after each
     * network lookup.
     */
    private Map<String, DeviceVendorCode> macToVendors;
    /**
     * Keyed by macReplace output, which is the full MAC with dashes and its original case.
     */
    private Map<String, String> phoneAliasMap = new HashMap<String, String>();
    /**
     * Holds the item of the row bound most recently by getView.
     */
    private BlackListDeviceInfo device;
    private CallBack callBack;
    /**
     * The removal request still running, if any; it is checked so that only one removal runs at a
     * time.
     */
    private Thread outblackFilterThread;
    private XAlertDialog.Builder dialog;

    public SettingBlackListAdapter(Context context,
            List<BlackListDeviceInfo> blackListDeviceInfos,
            Map<String, DeviceVendorCode> macToVendors,
            Map<String, String> phoneAliasMap,
            MacVendorSqliteHelper macVendorSqliteHelper) {
        this.context = context;
        this.blackListDeviceInfos = blackListDeviceInfos;
        // A null vendor map is replaced with an empty one, so getView and IconAsync can look up
        // and store vendors without null checks.
        this.macToVendors = macToVendors != null ? macToVendors : new HashMap<String, DeviceVendorCode>();
        this.phoneAliasMap = phoneAliasMap;
        this.macVendorSqliteHelper = macVendorSqliteHelper;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置判断是否操作成功的接口
     * @param callBack
     */
    public void setCallBack(CallBack callBack) {
        // The callback is run on the removal worker thread, and only after the router reports
        // success.
        this.callBack = callBack;
    }

    public int getCount() {
        // A null list counts as empty.
        return blackListDeviceInfos == null ? 0 : blackListDeviceInfos.size();
    }

    public Object getItem(int position) {
        return blackListDeviceInfos == null ? null : blackListDeviceInfos.get(position);
    }

    public long getItemId(int position) {
        // The row position doubles as the id, so ids are stable only while the list order is.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        if (null == convertView) {
            convertView =inflater.inflate(R.layout.item_black_list, parent, false);
            convertView.setTag(viewHolder);
        }
        // The adapter itself is the click listener for every row button; the button's tag carries
        // the row's MAC, which onClick reads back.
        ViewHolder holder = getHolder(convertView);
        holder.button.setOnClickListener(this);
        device = (BlackListDeviceInfo) getItem(position);
        holder.button.setTag(device.getMac());
        if (null != device && position >= 0) {
            // IconAsync sets its icon only while the view is still tagged with its device's MAC.
            holder.icon.setTag(device.getMac());
            showAlias(holder,device);
            // Vendor lookup order: an empty MAC gives the unknown icon, a cached prefix gives its
            // vendor icon, and any other case shows the unknown icon until IconAsync finishes.
            if (null != macToVendors && !macToVendors.isEmpty()) {
                String mac = formatMAC(device.getMac());
                if (null == mac) {
                    holder.icon.setImageResource(R.mipmap.unknow_device);
                } else if (macToVendors.containsKey(mac)) {
                    DeviceVendorCode deviceVendor = macToVendors.get(mac);
                    showIcon(holder.icon, deviceVendor);
                } else {
                    holder.icon.setImageResource(R.mipmap.unknow_device);
                    Object[] objs = {device.getMac(), holder.icon};
                    new IconAsync().execute(objs);
                }
            } else {
                // With no cached vendors at all, every row starts its own background lookup.
                holder.icon.setImageResource(R.mipmap.unknow_device);
                Object[] objs = {device.getMac(), holder.icon};
                new IconAsync().execute(objs);
            }
        }
        return convertView;
    }

    /**
     * Reuses the holder stored in the view's tag when there is one, and otherwise builds one by
     * finding the row's three views.
     */
    public ViewHolder getHolder(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
        }
        return holder;
    }

    /**
     * Holds the row's icon, name text and remove button, found once from the inflated item layout.
     */
    public class ViewHolder {
        ImageView icon;
        TextView name;
        Button button;
        int position;

        public ViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.blacklistPhoneIcon);
            name = (TextView) convertView.findViewById(R.id.blacklistPhoneName);
            button = (Button) convertView.findViewById(R.id.removeBlacklistBtn);
        }
    }

    /**
     * 移除黑名单
     *
     * @param mac mac地址
     */
    public void removeBlackList(final String mac) {
        // Builds a progress dialog that cannot be cancelled and a confirm dialog. The request runs
        // only after the user confirms, and cancelling does nothing.
        final XProgressDialog xProgressDialog = new XProgressDialog(context);
        xProgressDialog.setMessage(context.getResources().getString(R.string.setting_removing_device));
        xProgressDialog.setWindowSize((int) ScreenUtils.dp2px(Global.getInstance().getCurActivity(), 100)
                , (int) ScreenUtils.dp2px(Global.getInstance().getCurActivity(), 100));
        xProgressDialog.setCancelable(false);
        dialog = new XAlertDialog.Builder(context);
        dialog.setMessage(R.string.setting_is_confirm_removing_blacklist);
        dialog.setTitle(R.string.setting_is_confirm_removing);
        dialog.setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A second confirm while a request is still running only shows a toast, so two
                // removals never run together.
                if (null != outblackFilterThread && outblackFilterThread.isAlive()) {
                    XToast.showToast(R.string.setting_removing_blacklist, 0);
                } else {
                    xProgressDialog.show();
                    // Step 4 tells subscribers that removal has started for this MAC; step 5 below
                    // carries the outcome.
                    BlackEvent event = new BlackEvent();
                    event.setMac(mac);
                    event.setStep(4);
                    EventBus.getDefault().post(event);
                    outblackFilterThread = new Thread() {
                        public void run() {
                            // Blocking router call made with the shared session id; the worker
                            // thread keeps it off the UI thread.
                            BlackByMacFilterResponse response = UBusAPI.blackDeviceFilterByMac(
                                    ConnectionConstant.SESSIONID, mac, "reject", "0"); // 调用删除黑名单
                            BlackEvent event = new BlackEvent();
                            event.setSucess(response.isSuccess());
                            event.setMac(mac);
                            event.setStep(5);
                            EventBus.getDefault().post(event);
                            // On success the callback is told before the toast is shown; on
                            // failure the progress dialog is closed and only a failure toast is
                            // shown.
                            if (response.isSuccess()) {
                                xProgressDialog.dismiss();
                                callBack.call();
                                XToast.showToast(R.string.setting_remove_blacklist_succeed, 0);
                            } else {
                                xProgressDialog.dismiss();
                                XToast.showToast(R.string.setting_remove_blacklist_failured, 0);
                            }
                        }
                    };
                    outblackFilterThread.start();
                }
            }
        });
        dialog.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.create().show();
    }

    /**
     * 对mac地址进行格式化，过滤字符串
     * @param mac
     * @return
     */
    public String formatMAC(String mac) {
        // Example: "aa:bb:cc:dd:ee:ff" becomes "aa-bb-cc-dd-ee-ff", which is 17 characters, so it
        // is cut to "aa-bb-cc" and upper-cased to "AA-BB-CC".
        if (!TextUtils.isEmpty(mac)) {
            if (mac.contains(":")) mac = mac.replace(":", "-");
            // Only strings longer than 8 characters are upper-cased; an input of exactly 8
            // characters, or a shorter one, is returned with its case unchanged.
            return mac.length() == 8 ? mac : mac.length() > 8 ? mac.substring(0, 8).toUpperCase() : mac;
        } else {
            return null;
        }
    }

    /**
     * Resolves one row's vendor off the UI thread. The MAC and the ImageView are stored on the
     * task so that onPostExecute can check that the view has not been rebound to another device.
     */
    class IconAsync extends AsyncTask<Object[], Void, DeviceVendorCode> {

        private ImageView imageView;
        private String rowMac;

        @Override
        protected void onPostExecute(DeviceVendorCode deviceVendor) {
            super.onPostExecute(deviceVendor);
            // If the row was recycled for another MAC while the lookup ran, its tag differs and
            // the result is dropped.
            if (null != imageView && TextUtils.equals(rowMac, (String) imageView.getTag())) {
                showIcon(imageView, deviceVendor);
            }
        }

        @Override
        protected DeviceVendorCode doInBackground(Object[]... params) {
            // The single parameter array is laid out as {MAC string, ImageView}, matching the
            // arrays built in getView.
            String mac = (String) params[0][0];
            rowMac = mac;
            imageView = (ImageView) params[0][1];
            DeviceVendorCode vendorType = null;
            mac = formatMAC(mac);
            // The same cache check as in getView is repeated here, because another task may have
            // filled the prefix in the meantime.
            if (null == mac) {
                vendorType = DeviceVendorCode.UNKNOW;
            } else if (macToVendors.containsKey(mac)) {
                vendorType = macToVendors.get(mac);
            } else {
                // On a cache miss, the vendor comes from a web lookup. It is stored in the shared
                // map and persisted only when a SQLite helper was supplied, and a database error
                // is only logged.
                vendorType = DeviceManager.getInstance().getVendorByMac1FromWeb(mac);
                if (null != macVendorSqliteHelper) {
                    MacWithVendor macWithVendor = new MacWithVendor(vendorType.toString(), mac);
                    try {
                        macToVendors.put(mac, vendorType);
                        macVendorSqliteHelper.saveOrUpdate(macWithVendor);
                    } catch (DbException e) {
                        XLog.e(e.getMessage());
                    }
                }
            }
            return vendorType;
        }
    }

    public void updateUI() {
        // Appending an empty list changes nothing, so this only triggers a refresh on the UI
        // thread.
        addDataAndUpdateUI(new ArrayList<BlackListDeviceInfo>());
    }

    public void addDataAndUpdateUI(final List<? extends Domain> dataListTemp) {
        // A null list is ignored. Otherwise, its elements are appended on the UI thread and must
        // be BlackListDeviceInfo, because the cast is unchecked.
        if (null != dataListTemp) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    blackListDeviceInfos.addAll((List<BlackListDeviceInfo>) dataListTemp);
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setDataAndUpdateUI(final List<? extends Domain> dataListTemp) {
        setDataAndUpdateUI(dataListTemp, null);
    }

    /**
     * Replaces the whole list on the UI thread and runs the optional callback before the refresh
     * is requested.
     */
    public void setDataAndUpdateUI(final List<? extends Domain> dataListTemp, final CallBack callback) {
        if (null != dataListTemp) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    blackListDeviceInfos.clear();
                    blackListDeviceInfos.addAll((List<BlackListDeviceInfo>) dataListTemp);
                    if (null != callback) {
                        callback.call();
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    // A null list clears the rows instead of being ignored.
                    blackListDeviceInfos.clear();
                    if (null != callback) {
                        callback.call();
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Empties the list on the UI thread and refreshes the view.
     */
    public void clearDataAndUpdateUI() {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                blackListDeviceInfos.clear();
                notifyDataSetChanged();
            }
        });
    }

    public void onClick(View v) {
        // The tag is the MAC that getView set on this row's button.
        String macInfo = v.getTag().toString();
        removeBlackList(macInfo);
        // Records a usage statistics count each time a remove button is clicked, whether or not
        // the removal is later confirmed.
        UMengManager.setUMengSatisticsCount(context, 48, 66);
    }

    /**
     * 获取设备别名
     * @param holder
     * @param device
     */
    private void showAlias(ViewHolder holder, BlackListDeviceInfo device) {
        // Shows the device name, or a localized unknown label, and then lets a phone alias
        // override it.
        String name = device.getName();
        // A recycled row still shows its last name until one is set below.
        holder.name.setText("");
        if (!TextUtils.isEmpty(name)) {
            // The unknown check uses the full upper-cased name, so a long name is still tested
            // before it is cut down.
            String tmpName = name.toUpperCase();
            // Example: a 15-character name keeps its first 12 characters and gains "...".
            if (name.length() > 12) name = name.substring(0, 12) + "...";
            if (tmpName.equals("UNKNOWN") || tmpName.equals("UNKOWN")) {
                name = context.getString(R.string.router_unknow_device);
            }
            holder.name.setText(name);
        }
        // The alias map is keyed by dash-separated MACs, so the device MAC is converted the same
        // way first.
        String mac = macReplace(device.getMac());
        if (!TextUtils.isEmpty(mac) && phoneAliasMap.containsKey(mac)) {
            String phoneAlias = phoneAliasMap.get(mac);
            // An alias that is empty or equal to "unknow" leaves the device name in place;
            // otherwise it is cut to 12 characters plus "..." like names are.
            if (!TextUtils.isEmpty(phoneAlias) && !"unknow".equals(phoneAlias)) {
                if (phoneAlias.length() > 12) phoneAlias = phoneAlias.substring(0, 12) + "...";
                holder.name.setText(phoneAlias);
            }
        }
    }

    /**
     * 将mac地址进行格式化
     * @param mac
     * @return
     */
    private String macReplace(String mac) {
        // Example: "aa:bb:cc:dd:ee:ff" becomes "aa-bb-cc-dd-ee-ff", while a MAC that already
        // contains a dash is kept as it is.
        if (TextUtils.isEmpty(mac)) {
            mac = null;
        } else {
            if (!mac.contains("-")) {
                mac = mac.replaceAll(":", "-");
            }
        }
        return mac;
    }

    /**
     * 显示各品牌的设备图标
     * @param img
     * @param deviceVendor
     */
    private void showIcon(ImageView img, DeviceVendorCode deviceVendor) {
        // Maps each known vendor to its icon resource.
        switch (deviceVendor) {
            case APPLE:
                img.setImageResource(R.mipmap.apple);
                break;
            case SONY:
                img.setImageResource(R.mipmap.aony);
                break;
            case ACER:
                img.setImageResource(R.mipmap.acer);
                break;
            case ASUS:
                img.setImageResource(R.mipmap.asus);
                break;
            case COOLPAD:
                img.setImageResource(R.mipmap.coolpad);
                break;
            case DELL:
                img.setImageResource(R.mipmap.dell);
                break;
            case HP:
                img.setImageResource(R.mipmap.hp);
                break;
            case HTC:
                img.setImageResource(R.mipmap.htc);
                break;
            case HUAWEI:
                img.setImageResource(R.mipmap.huawei);
                break;
            case LENOVO:
                img.setImageResource(R.mipmap.lenovo);
                break;
            case LETV:
                img.setImageResource(R.mipmap.letv);
                break;
            case LG:
                img.setImageResource(R.mipmap.lg);
                break;
            case MEIZU:
                img.setImageResource(R.mipmap.meizu);
                break;
            case XIAOMI:
                img.setImageResource(R.mipmap.mi);
                break;
            case MICROSOFT:
                img.setImageResource(R.mipmap.microsoft);
                break;
            case NOKIA:
                img.setImageResource(R.mipmap.nokia);
                break;
            case ZTE:
                img.setImageResource(R.mipmap.zte);
                break;
            case OPPO:
                img.setImageResource(R.mipmap.oppo);
                break;
            case SAMSUNG:
                img.setImageResource(R.mipmap.sumsung);
                break;
            case TCL:
                img.setImageResource(R.mipmap.tcl);
                break;
            case VIVO:
                img.setImageResource(R.mipmap.vivo);
                break;
            case TONE:
                img.setImageResource(R.mipmap.tone);
                break;
            // Any vendor without its own case, including UNKNOW, gets the generic device icon.
            default:
                img.setImageResource(R.mipmap.unknow_device);
                break;
        }
    }
}
