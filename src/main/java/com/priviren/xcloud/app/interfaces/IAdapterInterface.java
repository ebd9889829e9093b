package com.priviren.xcloud.app.interfaces;

import com.priviren.xcloud.model.bases.Domain;

import java.util.List;

/**
 * The list adapters' data calls; each one refreshes the list on the UI thread.
 */
public interface IAdapterInterface {
	void updateUI();

	void addDataAndUpdateUI(List<? extends Domain> dataListTemp);

	void setDataAndUpdateUI(List<? extends Domain> dataListTemp);

	/** The callback runs after the list shows the new data. */
	void setDataAndUpdateUI(List<? extends Domain> dataListTemp, CallBack callback);

	void clearDataAndUpdateUI();
}
