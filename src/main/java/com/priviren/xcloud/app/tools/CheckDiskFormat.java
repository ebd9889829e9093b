package com.priviren.xcloud.app.tools;

import android.app.Activity;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.widget.view.XDownloadDialog;
import com.priviren.xcloud.model.routerubus.TFCard;

import java.util.List;

/** The router cards' formats: the card of the app's own data, the FAT32 notice. */
public class CheckDiskFormat {

	/** The card marked as the app's own (backup) card, or null. */
	public static TFCard getXcloudTFCard() {
		List<TFCard> list = Global.getInstance().getXunleiTfCardList();
		if (list != null) {
			for (TFCard card : list) {
				if (card.getxSource()) {
					return card;
				}
			}
		}
		return null;
	}

	/** Tells that a FAT32 card cannot hold a file over 4 GB and offers the convert help. */
	public static void showDialog(Activity activity) {
		new XDownloadDialog.Builder(activity).create().show();
	}
}
