package com.priviren.xcloud.app.manager;

import android.text.TextUtils;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.correspondence.XCloudAPI;
import com.priviren.xcloud.model.enumType.RouterCommonCode.StorageDeviceStatus;
import com.priviren.xcloud.model.routerubus.TFCard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The current router's storage cards: the list asked on demand, and the check that follows their
 * changes while a router is connected (Global's card lists and storage listeners).
 */
public class StorageManager {

	private static final int CHECK_INTERVAL = 10 * 1000;

	private static StorageManager instance;
	private Thread checkThread;

	public static synchronized StorageManager getInstance() {
		if (instance == null) {
			instance = new StorageManager();
		}
		return instance;
	}

	/**
	 * The router's cards (blocking). needWritable drops the read-only ones, needSpace the full ones,
	 * needMounted the offline and unknown ones.
	 */
	public List<TFCard> getUseableTfcardList(boolean needWritable, boolean needSpace, boolean needMounted) {
		List<TFCard> list = XCloudAPI.getTFCardList();
		for (Iterator<TFCard> it = list.iterator(); it.hasNext(); ) {
			StorageDeviceStatus status = it.next().getStorageDeviceStatus();
			if ((needWritable && (status == StorageDeviceStatus.REDONLY || status == StorageDeviceStatus.FULL_AND_REDONLY))
					|| (needSpace && (status == StorageDeviceStatus.FULL || status == StorageDeviceStatus.FULL_AND_REDONLY))
					|| (needMounted && (status == StorageDeviceStatus.OFFLINE || status == StorageDeviceStatus.OTHER))) {
				it.remove();
			}
		}
		return list;
	}

	/**
	 * Starts following the cards: every CHECK_INTERVAL the list goes to Global (the Xunlei cards
	 * are those with a Xunlei drive) and a change is told to the storage listeners.
	 */
	public synchronized void startStorageCheck() {
		if (checkThread != null && checkThread.isAlive()) {
			return;
		}
		checkThread = new Thread() {
			@Override
			public void run() {
				while (!isInterrupted()) {
					List<TFCard> cur = getUseableTfcardList(false, false, false);
					List<TFCard> xunlei = new ArrayList<TFCard>();
					for (TFCard card : cur) {
						if (!TextUtils.isEmpty(card.getXunleiPath())) {
							xunlei.add(card);
						}
					}
					Global global = Global.getInstance();
					global.setXunleiTfCardList(xunlei);
					List<TFCard> pre = global.getHistoryTfCardList();
					if (pre != null && !sameCards(pre, cur)) {
						global.notifyStorageListChange(pre, cur);
					}
					global.setHistoryTfCardList(cur);
					try {
						sleep(CHECK_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		checkThread.start();
	}

	public synchronized void stopStorageCheck() {
		if (checkThread != null) {
			checkThread.interrupt();
			checkThread = null;
		}
	}

	private static boolean sameCards(List<TFCard> a, List<TFCard> b) {
		if (a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			if (!TextUtils.equals(a.get(i).getName(), b.get(i).getName())
					|| a.get(i).getStorageDeviceStatus() != b.get(i).getStorageDeviceStatus()) {
				return false;
			}
		}
		return true;
	}
}
