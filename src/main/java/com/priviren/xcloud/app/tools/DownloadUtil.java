package com.priviren.xcloud.app.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.manager.XunleiDownloadManager.XunleiAddTaskState;
import com.priviren.xcloud.app.widget.view.XSelfDialog;
import com.priviren.xcloud.model.routerubus.TFCard;

import java.util.List;

/** Xunlei download helpers: the download card, the tip of a task's result. */
public class DownloadUtil {

	/** The Xunlei card of the chosen download drive (Global's Xunlei path), else the first one; null if none. */
	public static TFCard getDownloadCard() {
		List<TFCard> list = Global.getInstance().getXunleiTfCardList();
		if (list == null || list.isEmpty()) {
			return null;
		}
		String path = Global.getInstance().getXunleiDownloadPath();
		for (TFCard card : list) {
			if (!TextUtils.isEmpty(path) && path.regionMatches(true, 0, card.getXunleiPath(), 0, 1)) {
				return card;
			}
		}
		return list.get(0);
	}

	/**
	 * Shows the result of adding a task for a few seconds (with the download path on success);
	 * isFinish closes the screen when the tip goes.
	 */
	public static void showDownResultTipDig(final Activity activity, XunleiAddTaskState state, boolean isFinish, String path) {
		View view = LayoutInflater.from(activity).inflate(R.layout.item_router_deletefail_loyout, null);
		String text = state.getValue();
		if (state == XunleiAddTaskState.SUCCESS) {
			view.findViewById(R.id.icon).setVisibility(View.GONE);
			if (!TextUtils.isEmpty(path)) {
				text += "\n" + path;
			}
		}
		((TextView) view.findViewById(R.id.message)).setText(text);
		XSelfDialog dialog = new XSelfDialog(activity);
		dialog.setTimeout(3);
		dialog.setWindowSize((int) ScreenUtils.dp2px(activity, 240), (int) ScreenUtils.dp2px(activity, 80));
		dialog.setView(view);
		if (isFinish) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					activity.finish();
				}
			});
		}
		dialog.show();
	}
}
