/*
 * Binds a list of router-side devices into swipeable rows. Each row shows a name, a vendor icon,
 * speeds or an offline label, a connection-time text and a new-device marker. getView picks the
 * name through showAlias and the icon from the shared macToVendors prefix cache; on a miss, a
 * background IconAsync lookup fills that cache and the database helper. The list-changing methods
 * post to the UI thread of the Activity the adapter was built with, so within this adapter the
 * devices list is only modified on that thread. Offline rows can be swiped open to a delete
 * button, which confirms in a dialog, calls the router on a worker thread and removes the row on
 * success.
 */
package com.priviren.xcloud.app.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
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
import com.priviren.xcloud.app.manager.DeviceManager;
import com.priviren.xcloud.app.manager.ThreadManager;
import com.priviren.xcloud.app.tools.ScreenUtils;
import com.priviren.xcloud.app.tools.ThreadUtils;
import com.priviren.xcloud.app.widget.view.SwipeMenuLayout;
import com.priviren.xcloud.app.widget.view.XAlertDialog;
import com.priviren.xcloud.app.widget.view.XProgressDialog;
import com.priviren.xcloud.app.widget.view.XToast;
import com.priviren.xcloud.correspondence.router.UBusAPI;
import com.priviren.xcloud.datebases.MacVendorSqliteHelper;
import com.priviren.xcloud.model.MacWithVendor;
import com.priviren.xcloud.model.bases.Domain;
import com.priviren.xcloud.model.enumType.DeviceVendorCode;
import com.priviren.xcloud.model.routerubus.DeleteOfflineDeviceResponse;
import com.priviren.xcloud.model.routerubus.RouterUbusGetVersionResponse;
import com.priviren.xcloud.model.xcloud.RouterOtherSideDevice;
import com.priviren.xcloud.tools.FileUtil;
import com.priviren.xcloud.tools.SystemUtil;
import com.lidroid.xutils.exception.DbException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouterOhterSideDeviceAdapter extends BaseAdapter implements IAdapterInterface {

    /**
     * Process-wide singleton, read here only for the router version when a delete fails.
     */
    private Global global = Global.getInstance();
    private Context context;
    /**
     * Replaced by the list given to the constructor, so this adapter and its caller share one list
     * object. Clearing or adding here changes the caller's list too.
     */
    private List<RouterOtherSideDevice> devices = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Keys are MAC prefixes in formatMAC form, for example "AA-BB-CC". IconAsync adds entries from
     * background threads as it looks vendors up.
     */
    private Map<String, DeviceVendorCode> macToVendors;

    /**
     * Indexed 0 for 2.4G, 1 for 5G and 2 for any other band, so the resource array needs at least
     * three entries.
     */
    private String[] connStrType;
    private String minute;
    private String hours;
    private String yesterday;
    private String yesterday_before;

    /**
     * Keys are in macReplace form (colons turned into dashes, case kept), so lookups only match
     * aliases stored the same way.
     */
    private Map<String, String> phoneAliasMap = new HashMap<String, String>();
    /**
     * Epoch-seconds cutoff: a computed connection start at or before this value is left out of the
     * row text.
     */
    private long timeFlag = 1481472000;
    private MacVendorSqliteHelper macVendorSqliteHelper;

    private String strOffline;


    /**
     * Loads the localized time and offline strings once here, so each bind only appends them. A
     * null vendor map becomes an empty one, which sends every row to the background lookup.
     */
    public RouterOhterSideDeviceAdapter(Context context, List<RouterOtherSideDevice> devices,
                                        Map<String, DeviceVendorCode> macToVendors, Map<String, String> phoneAliasMap, MacVendorSqliteHelper macVendorSqliteHelper) {
        this.context = context;
        this.devices = devices;
        this.inflater = LayoutInflater.from(context);
        this.macToVendors = macToVendors != null ? macToVendors : new HashMap<String, DeviceVendorCode>();
        this.phoneAliasMap = phoneAliasMap;
        this.macVendorSqliteHelper = macVendorSqliteHelper;
        this.connStrType = context.getResources().getStringArray(R.array.conn_type);
        this.minute = context.getResources().getString(R.string.minute_before);
        this.hours = context.getResources().getString(R.string.hours_before);
        this.yesterday = context.getResources().getString(R.string.yesterday);
        this.yesterday_before = context.getResources().getString(R.string.yesterday_before);

        this.strOffline=context.getResources().getString(R.string.device_offline);
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the list view shows nothing instead of failing.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        // Past the end of the list, List.get throws; the list view only asks for positions below
        // getCount.
        return devices == null ? null : devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    /**
     * Binds one row in this order: name, icon, then status text and marker. The click listeners
     * are set again on every bind, so a recycled row always acts on the device and position it now
     * shows.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cur_phoneinfo, parent, false);
        }
        final ViewHolder holder = getHolder(convertView);
        RouterOtherSideDevice device = (RouterOtherSideDevice) getItem(position);
        // Without a device the view is returned unbound and keeps whatever a recycled row last
        // showed.
        if (device != null && position >= 0) {
            // Recycled views may still carry the last name and the current-phone drawable set by
            // showAlias, so both are cleared before every bind.
            holder.device_name.setText("");
            holder.device_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Only sets text and the drawable. The name's order of precedence is kept inside
            // showAlias.
            showAlias(holder, device);
                /* 设备图标 */
            holder.macFlag = device.getMac();
            // IconAsync sets its icon only while the view is still tagged with its device's MAC.
            holder.device_icon.setTag(device.getMac());
            // An empty cache means no prefix is known yet, so the row shows the unknown icon now
            // and IconAsync replaces it when its lookup returns.
            if (macToVendors == null || macToVendors.isEmpty()) {
                holder.device_icon.setImageResource(R.mipmap.unknow_device);
                device.setDeviceVendorIcon(R.mipmap.unknow_device);
                Object[] objs = {device.getMac(), holder.device_icon};
                new IconAsync().execute(objs);
            } else {
                String mac = formatMAC(device.getMac());
                // formatMAC gives null only for a null or empty MAC, so such rows get the unknown
                // icon and no lookup.
                if (mac == null) {
                    holder.device_icon.setImageResource(R.mipmap.unknow_device);
                    device.setDeviceVendorIcon(R.mipmap.unknow_device);
                } else {
                    if (macToVendors.containsKey(mac)) {
                        DeviceVendorCode deviceVendor = macToVendors.get(mac);
                        // A cached UNKNOW prefix gives way to the device's own brand when that
                        // brand is known. For example, cached UNKNOW with brand HUAWEI shows the
                        // Huawei icon.
                        if (deviceVendor == DeviceVendorCode.UNKNOW) {
                            DeviceVendorCode tempCode = device.getDeviceBrand();
                            if (tempCode != null && tempCode != DeviceVendorCode.UNKNOW) {
                                deviceVendor = tempCode;
                            }
                        }
                        showIcon(device, holder.device_icon, deviceVendor);
                    } else {
                        // formatMAC has already turned colons into dashes, so the dash form is
                        // what a formatted prefix such as "20-76-93" matches.
                        if (mac.contains("20:76:93") || mac.contains("20-76-93")) {
                            holder.device_icon.setImageResource(R.mipmap.newifi_device_icon);
                            device.setDeviceVendorIcon(R.mipmap.newifi_device_icon);
                        } else {
                            holder.device_icon.setImageResource(R.mipmap.unknow_device);
                            device.setDeviceVendorIcon(R.mipmap.unknow_device);
                            // The row is still tagged with this MAC, so the task's result only
                            // lands if the view has not been rebound meanwhile.
                            Object[] objs = {device.getMac(), holder.device_icon};
                            new IconAsync().execute(objs);
                        }
                    }
                }
            }

               /* 上传和下载速率 */
            try {
                StringBuilder sb = new StringBuilder();
                boolean showNewDevFlag;

                // A value of 2 is the offline state. Such rows are dimmed, hide both speeds, show
                // the offline label and are the only rows whose swipe menu (and so the delete
                // button) can open.
                if (device.getIsNewMac() == 2) {
                    holder.swipeMenuLayout.setSwipeEnable(true);
                    holder.contentLayout.setAlpha(0.5f);
                    holder.downloadspeedvalue.setVisibility(View.GONE);
                    holder.upspeedvalue.setVisibility(View.GONE);
                    sb.append(strOffline);
                } else {
                    holder.swipeMenuLayout.setSwipeEnable(false);
                    holder.contentLayout.setAlpha(1.0f);
                    // getTransUnit returns an array whose first two entries are joined for
                    // display, as number and unit.
                    String[] result = FileUtil.getTransUnit(device.getCurDownloadRate());
                    String[] upspeedvalue = FileUtil.getTransUnit(device.getCurUploadRate());
                    holder.upspeedvalue.setText(upspeedvalue[0] + upspeedvalue[1]);
                    holder.upspeedvalue.setVisibility(View.VISIBLE);
                    holder.downloadspeedvalue.setText(result[0] + result[1]);
                    holder.downloadspeedvalue.setVisibility(View.VISIBLE);
                    RouterOtherSideDevice.FrequencyType conntype = device.getFrequency();
                    if (RouterOtherSideDevice.FrequencyType.TYPE_24G == conntype) {
                        sb.append(connStrType[0]);
                    } else if (conntype == RouterOtherSideDevice.FrequencyType.TYPE_5G) {
                        sb.append(connStrType[1]);
                    } else {
                        sb.append(connStrType[2]);
                    }
                }

                // Untrusted devices start out flagged. The time checks below can also raise the
                // flag for any connection under 24 hours, but they never clear it.
                if (!device.isTrustDev()) {
                    showNewDevFlag = true;
                } else {
                    showNewDevFlag = false;
                }

                long conntime = device.getConnectedTime();
                // Times are in seconds. Any value from 0 to 60 shows as one minute. A negative
                // value adds no time text at all.
                if (conntime <= 60) {
                    if (conntime >= 0) {
                        sb.append(" / ").append("1").append(minute);
                        showNewDevFlag = true;
                    }
                } else {
                    // Integer division rounds down. For example, 150 seconds gives 2 minutes and
                    // 7200 seconds gives 2 hours.
                    int timeResult = (int) (conntime / 60);
                    if (timeResult < 60) {
                        sb.append(" / ").append(timeResult).append(minute);
                        showNewDevFlag = true;
                    } else {
                        timeResult = (int) (conntime / 3600);
                        if (timeResult < 24) {
                            sb.append(" / ").append(timeResult).append(hours);
                            showNewDevFlag = true;
                        } else if (timeResult < 48) {
                            sb.append(" / ").append(yesterday);
                        } else if (timeResult < 72) {
                            sb.append(" / ").append(yesterday_before);
                        } else {
                            // For online rows the duration is turned into a start time: now minus
                            // the duration, in epoch seconds. Offline rows keep the value as it
                            // came.
                            if (device.getIsNewMac() != 2) {
                                conntime = System.currentTimeMillis() / 1000 - conntime;
                            }

                            // Values at or before the cutoff add nothing. Later ones are formatted
                            // as " MM/dd HH:mm" in the default time zone.
                            if (timeFlag >= conntime) {
                            } else {
                                Date date = new Date(conntime * 1000);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" MM/dd HH:mm");
                                sb.append(simpleDateFormat.format(date));
                            }
                        }
                    }
                }
                holder.conn_desc.setText(sb.toString());
                // The marker shows only for online rows whose flag is set and whose MAC has not
                // yet been cleared in shared preferences. A missing preference counts as true.
                showNewDevFlag = device.getIsNewMac() != 2 && showNewDevFlag && Global.getInstance().getSharePreferceBooleanValue(holder.macFlag, true);
                if (showNewDevFlag) {
                    holder.new_dev_flag.setVisibility(View.VISIBLE);
                } else {
                    holder.new_dev_flag.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final View view = convertView;
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, clicks do nothing and the new-device marker stays.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position);
                        // Clearing the preference under this MAC keeps the marker hidden on later
                        // binds, even for a different row position.
                        if (holder.new_dev_flag.getVisibility() == View.VISIBLE) {
                            holder.new_dev_flag.setVisibility(View.GONE);
                            Global.getInstance().setSharePreferBoolen(holder.macFlag, false);
                        }
                    }
                }
            });
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDeviceDialog(device, holder.swipeMenuLayout);
                }
            });
        }
        return convertView;
    }

    /**
     * The alias is stored under the same key form that showAlias looks up. It appears at the next
     * bind, since nothing here refreshes the list. Null or empty MACs are ignored.
     */
    public void upDatePhoneAlis(String mac, String alis) {
        mac = macReplace(mac);
        if (!TextUtils.isEmpty(mac)) {
            phoneAliasMap.put(mac, alis);
        }
    }

    /**
     * Later rules overwrite earlier ones. The device name comes first; "unknown" and "unkown" in
     * any case map to a localized label. A usable nickname then replaces it. With no nickname, a
     * stored phone alias wins and returns early. Otherwise only the current device gets the phone
     * icon and the system phone name.
     */
    private void showAlias(ViewHolder holder, RouterOtherSideDevice device) {
        String name = device.getDeviceName();
        String nickName = device.getDeviceNickName();
        if (!TextUtils.isEmpty(name)) {
            if (name.toLowerCase().equals("unknown") || name.toLowerCase().equals("unkown"))
                holder.device_name.setText(context.getString(R.string.router_unknow_device));
            else
                holder.device_name.setText(name);
        }
        // Nicknames arrive Base64-encoded, and "none" marks an unset one. A decode failure is
        // swallowed, leaving the name set above.
        if (!TextUtils.isEmpty(nickName) && !"none".equals(nickName)) {
            try {
                // The decoded bytes become text in the platform's default charset.
                String strBase64 = new String(Base64.decode(nickName.getBytes(), Base64.DEFAULT));
                holder.device_name.setText(strBase64);
            } catch (Exception e) {
            }
        } else {
            String mac = macReplace(device.getMac());
            if (!TextUtils.isEmpty(mac) && phoneAliasMap.containsKey(mac)) {
                String phoneAlias = phoneAliasMap.get(mac);
                // An empty alias or the literal "unknow" is skipped, so the current-device check
                // below still runs.
                if (!TextUtils.isEmpty(phoneAlias) && !"unknow".equals(phoneAlias)) {
                    holder.device_name.setText(phoneAlias);
                    return;
                }
            }
            if (device.isCurDevice()) {
                holder.device_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.router_cur_phone, 0);
                String phoneName = SystemUtil.getPhoneName();
                if (!TextUtils.isEmpty(phoneName)) {
                    holder.device_name.setText(phoneName);
                }
            }
        }
    }


    /**
     * Uses a holder stored in the view's tag when there is one. Otherwise it builds one by looking
     * the views up again.
     */
    public ViewHolder getHolder(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
        }

        return holder;
    }

    /**
     * The context must be an Activity, or the cast fails. Posting lets callers on background
     * threads trigger a refresh.
     */
    @Override
    public void updateUI() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The items are appended on the UI thread, so the shared list only grows there. A null list is
     * ignored and no refresh is posted.
     */
    @Override
    public void addDataAndUpdateUI(final List<? extends Domain> dataListTemp) {
        if (dataListTemp != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cast is unchecked: items of another Domain type are only found out when
                    // a row binds them.
                    devices.addAll((List<RouterOtherSideDevice>) dataListTemp);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void setDataAndUpdateUI(List<? extends Domain> dataListTemp) {
        setDataAndUpdateUI(dataListTemp, null);
    }

    @Override
    public void setDataAndUpdateUI(final List<? extends Domain> dataListTemp, final CallBack callback) {
        if (dataListTemp != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    devices.clear();
                    devices.addAll((List<RouterOtherSideDevice>) dataListTemp);
                    if (callback != null) {
                        callback.call();
                    }
                    notifyDataSetChanged();
                }
            });

        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    devices.clear();
                    if (callback != null) {
                        callback.call();
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Empties the shared list on the UI thread and redraws, leaving no rows.
     */
    @Override
    public void clearDataAndUpdateUI() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                devices.clear();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Maps a vendor to its icon, shows it, and records the chosen id on the device. Any vendor
     * without its own case, including UNKNOW, gets the unknown icon.
     */
    private void showIcon(RouterOtherSideDevice device, ImageView img, DeviceVendorCode deviceVendor) {
        int imgId;
        switch (deviceVendor) {
            case APPLE:
                imgId = R.mipmap.apple;
                img.setImageResource(imgId);
                break;
            case SONY:
                imgId = R.mipmap.aony;
                img.setImageResource(imgId);
                break;
            case ACER:
                imgId = R.mipmap.acer;
                img.setImageResource(imgId);
                break;
            case ASUS:
                imgId = R.mipmap.asus;
                img.setImageResource(imgId);
                break;
            case COOLPAD:
                imgId = R.mipmap.coolpad;
                img.setImageResource(imgId);
                break;
            case DELL:
                imgId = R.mipmap.dell;
                img.setImageResource(imgId);
                break;
            case HP:
                imgId = R.mipmap.hp;
                img.setImageResource(imgId);
                break;
            case HTC:
                imgId = R.mipmap.htc;
                img.setImageResource(imgId);
                break;
            case HUAWEI:
                imgId = R.mipmap.huawei;
                img.setImageResource(imgId);
                break;
            case LENOVO:
                imgId = R.mipmap.lenovo;
                img.setImageResource(imgId);
                break;
            case LETV:
                imgId = R.mipmap.letv;
                img.setImageResource(imgId);
                break;
            case LG:
                imgId = R.mipmap.lg;
                img.setImageResource(imgId);
                break;
            case MEIZU:
                imgId = R.mipmap.meizu;
                img.setImageResource(imgId);
                break;
            case XIAOMI:
                imgId = R.mipmap.mi;
                img.setImageResource(imgId);
                break;
            case MICROSOFT:
                imgId = R.mipmap.microsoft;
                img.setImageResource(imgId);
                break;
            case NOKIA:
                imgId = R.mipmap.nokia;
                img.setImageResource(imgId);
                break;
            case ZTE:
                imgId = R.mipmap.zte;
                img.setImageResource(imgId);
                break;
            case OPPO:
                imgId = R.mipmap.oppo;
                img.setImageResource(imgId);
                break;
            case SAMSUNG:
                imgId = R.mipmap.sumsung;
                img.setImageResource(imgId);
                break;
            case TCL:
                imgId = R.mipmap.tcl;
                img.setImageResource(imgId);
                break;
            case VIVO:
                imgId = R.mipmap.vivo;
                img.setImageResource(imgId);
                break;
            case TONE:
                imgId = R.mipmap.tone;
                img.setImageResource(imgId);
                break;
            case NEWIFI:
                imgId = R.mipmap.newifi_device_icon;
                img.setImageResource(imgId);
                break;
            case ONE_PLUS:
                imgId = R.mipmap.one_plus_icon;
                img.setImageResource(imgId);
                break;
            default:
                imgId = R.mipmap.unknow_device;
                img.setImageResource(imgId);
                break;
        }
        device.setDeviceVendorIcon(imgId);
    }

    /**
     * Same mapping as the overload above, but nothing is recorded on a device. IconAsync uses it,
     * since it only holds the ImageView.
     */
    private void showIcon(ImageView img, DeviceVendorCode deviceVendor) {
        int imgId;
        switch (deviceVendor) {
            case APPLE:
                imgId = R.mipmap.apple;
                img.setImageResource(imgId);
                break;
            case SONY:
                imgId = R.mipmap.aony;
                img.setImageResource(imgId);
                break;
            case ACER:
                imgId = R.mipmap.acer;
                img.setImageResource(imgId);
                break;
            case ASUS:
                imgId = R.mipmap.asus;
                img.setImageResource(imgId);
                break;
            case COOLPAD:
                imgId = R.mipmap.coolpad;
                img.setImageResource(imgId);
                break;
            case DELL:
                imgId = R.mipmap.dell;
                img.setImageResource(imgId);
                break;
            case HP:
                imgId = R.mipmap.hp;
                img.setImageResource(imgId);
                break;
            case HTC:
                imgId = R.mipmap.htc;
                img.setImageResource(imgId);
                break;
            case HUAWEI:
                imgId = R.mipmap.huawei;
                img.setImageResource(imgId);
                break;
            case LENOVO:
                imgId = R.mipmap.lenovo;
                img.setImageResource(imgId);
                break;
            case LETV:
                imgId = R.mipmap.letv;
                img.setImageResource(imgId);
                break;
            case LG:
                imgId = R.mipmap.lg;
                img.setImageResource(imgId);
                break;
            case MEIZU:
                imgId = R.mipmap.meizu;
                img.setImageResource(imgId);
                break;
            case XIAOMI:
                imgId = R.mipmap.mi;
                img.setImageResource(imgId);
                break;
            case MICROSOFT:
                imgId = R.mipmap.microsoft;
                img.setImageResource(imgId);
                break;
            case NOKIA:
                imgId = R.mipmap.nokia;
                img.setImageResource(imgId);
                break;
            case ZTE:
                imgId = R.mipmap.zte;
                img.setImageResource(imgId);
                break;
            case OPPO:
                imgId = R.mipmap.oppo;
                img.setImageResource(imgId);
                break;
            case SAMSUNG:
                imgId = R.mipmap.sumsung;
                img.setImageResource(imgId);
                break;
            case TCL:
                imgId = R.mipmap.tcl;
                img.setImageResource(imgId);
                break;
            case VIVO:
                imgId = R.mipmap.vivo;
                img.setImageResource(imgId);
                break;
            case TONE:
                imgId = R.mipmap.tone;
                img.setImageResource(imgId);
                break;
            case NEWIFI:
                img.setImageResource(R.mipmap.newifi_device_icon);
                break;
            case ONE_PLUS:
                img.setImageResource(R.mipmap.one_plus_icon);
                break;
            default:
                imgId = R.mipmap.unknow_device;
                img.setImageResource(imgId);
                break;
        }
    }

    /**
     * Reduces a MAC to its vendor prefix. For example, "aa:bb:cc:dd:ee:ff" becomes
     * "aa-bb-cc-dd-ee-ff" and then "AA-BB-CC". A value of exactly 8 characters or fewer is
     * returned as given, without upper-casing, and null or empty input gives null.
     */
    public String formatMAC(String mac) {
        String result = null;
        if (!TextUtils.isEmpty(mac)) {
            if (mac.contains(":")) {
                mac = mac.replace(":", "-");
            }
            if (mac.length() == 8)
                result = mac;
            else if (mac.length() > 8)
                result = mac.substring(0, 8).toUpperCase();
            else
                result = mac;
        }
        return result;
    }

    /**
     * Only a MAC with no dash at all has its colons replaced, for example "aa:bb:cc:dd:ee:ff"
     * becomes "aa-bb-cc-dd-ee-ff". Null or empty input gives null.
     */
    private String macReplace(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        } else {
            if (!mac.contains("-")) {
                mac = mac.replaceAll(":", "-");
            }
            return mac;
        }
    }

    /**
     * Confirming starts the delete. Cancelling closes the swiped-open row so the delete button
     * hides again.
     */
    private void showDeleteDeviceDialog(final RouterOtherSideDevice device, final SwipeMenuLayout swipeMenuLayout) {
        XAlertDialog.Builder builder = new XAlertDialog.Builder(context);
        builder.setMessage(R.string.router_phone_detail_delete_device_hint);
        builder.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteDevice(device, swipeMenuLayout);
            }
        });

        builder.setNegativeButton(R.string.global_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        swipeMenuLayout.smoothClose();
                    }
                });
        XAlertDialog payDialog = builder.create();
        payDialog.show();
    }

    /**
     * A non-cancelable progress dialog, a third of the screen wide and under a fifth high, blocks
     * input while the router call runs on a ThreadManager worker. The result is handled back on
     * the UI thread.
     */
    private void deleteDevice(final RouterOtherSideDevice device, final SwipeMenuLayout swipeMenuLayout) {
        final XProgressDialog dialog = new XProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setWindowSize((int) (ScreenUtils.getScreenWidth(context) * 0.33f),
                (int) (ScreenUtils.getScreenHeigth(context) * 0.18f));
        dialog.setMessage(R.string.global_deleting);
        dialog.show();

        ThreadManager.getInstance().excuteTask(new Runnable() {
            @Override
            public void run() {
                // The device bound to the row, so a list refreshed meanwhile changes nothing here.
                final DeleteOfflineDeviceResponse response = UBusAPI.deleteOfflineDevice(device.getMac());
                ThreadUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        swipeMenuLayout.quickClose();
                        // Status 0 means success. The device is removed from the shared list by
                        // object and the rows redraw.
                        if (response.getStatus() == 0) {
                            XToast.showToast(R.string.delete_success, 3000);
                            devices.remove(device);
                            notifyDataSetChanged();
                        } else {
                            // On failure, the router type and firmware release decide between a
                            // low-version message and a plain failure. Without a known version it
                            // is always the plain failure.
                            int type = Global.getInstance().getRouterType();
                            RouterUbusGetVersionResponse versionResponse = global.getRouterVersion();
                            if (versionResponse != null) {
                                // The release string loses its dots and is read as one integer, so
                                // "1.2.3" becomes 123, and that number is compared to the per-type
                                // thresholds.
                                int theRouterVersion = Integer.parseInt(versionResponse.getDistrib_release().replaceAll("\\.", ""));
                                boolean islow = false;
                                // Type 6 is never treated as too low. Type 5 and all other types
                                // each have their own threshold.
                                if (type == 5) {
                                    if (theRouterVersion < 3216900) {
                                        islow = true;
                                    }
                                } else if (type == 6) {
                                    islow = false;
                                } else {
                                    if (theRouterVersion < 3218900) {
                                        islow = true;
                                    }
                                }
                                if (islow) {
                                    XToast.showToast(R.string.photo_backup_low_os, 0);
                                } else {
                                    XToast.showToast(R.string.delete_fail, 3000);
                                }
                            }else {
                                XToast.showToast(R.string.delete_fail, 3000);
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Resolves a row's vendor off the UI thread. Parameters are one array holding the MAC and the
     * row's ImageView, in that order.
     */
    class IconAsync extends AsyncTask<Object[], Void, DeviceVendorCode> {
        private ImageView imageView;
        private String rowMac;

        /**
         * Applies the icon only when the view's tag still equals the MAC this task started with,
         * so a recycled row bound to another device keeps its own icon.
         */
        @Override
        protected void onPostExecute(DeviceVendorCode deviceVendor) {
            super.onPostExecute(deviceVendor);
            if (imageView != null && TextUtils.equals(rowMac, (String) imageView.getTag())) {
                showIcon(imageView, deviceVendor);
            }
        }

        @Override
        protected DeviceVendorCode doInBackground(Object[]... params) {
            String mac = (String) params[0][0];
            // Kept in fields so onPostExecute can check the row and set its icon.
            rowMac = mac;
            imageView = (ImageView) params[0][1];
            mac = formatMAC(mac);
            DeviceVendorCode vendorType;
            if (mac == null) {
                vendorType = DeviceVendorCode.UNKNOW;
            } else {
                // Order of lookup: the cache, then the fixed prefix, then a web lookup.
                if (macToVendors.containsKey(mac)) {
                    vendorType = macToVendors.get(mac);
                } else {
                    if (mac.contains("20:76:93") || mac.contains("20-76-93")) {
                        vendorType = DeviceVendorCode.NEWIFI;
                    } else {
                        // A web result goes into the cache and the database only when a helper was
                        // given. Without one, the same prefix is looked up again on each bind that
                        // misses.
                        vendorType = DeviceManager.getInstance().getVendorByMac1FromWeb(mac);
                        if (macVendorSqliteHelper != null) {
                            MacWithVendor macWithVendor = new MacWithVendor(vendorType.toString(), mac);
                            try {
                                macToVendors.put(mac, vendorType);
                                macVendorSqliteHelper.saveOrUpdate(macWithVendor);
                            } catch (DbException e) {
                            }
                        }
                    }
                }
            }
            return vendorType;
        }
    }

    /**
     * Receives the row view and its position when a row's content area is clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class ViewHolder {
        RelativeLayout contentLayout;
        /**
         * MAC of the device bound to this row. It is also the shared-preference key for its
         * new-device marker.
         */
        String macFlag;
        ImageView device_icon;
        TextView device_name;
        TextView conn_desc;
        TextView upspeedvalue;
        TextView downloadspeedvalue;
        ImageView new_dev_flag;
        TextView deleteBtn;
        SwipeMenuLayout swipeMenuLayout;

        /**
         * Looks each child view up once by id. The swipe layout is the row's root, with the
         * content layout inside it.
         */
        public ViewHolder(View convertView) {
            swipeMenuLayout = (SwipeMenuLayout) convertView.findViewById(R.id.parentLayout);
            contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
            device_icon = (ImageView) convertView.findViewById(R.id.routerPhoneIcon);
            device_name = (TextView) convertView.findViewById(R.id.routerCurDeviceName);
            conn_desc = (TextView) convertView.findViewById(R.id.tv_conn_desc);
            upspeedvalue = (TextView) convertView.findViewById(R.id.tvUpSpeedValue);
            downloadspeedvalue = (TextView) convertView.findViewById(R.id.tvDownSpeedValue);
            deleteBtn = (TextView) convertView.findViewById(R.id.deleteDeviceBtn);
            new_dev_flag = (ImageView) convertView.findViewById(R.id.img_new_dev_img);
        }
    }
}
