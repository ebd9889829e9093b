package com.priviren.xcloud.app.domain.envent;

/**
 * EventBus event of a black-list removal: step 4 started, step 5 ended (with sucess).
 */
public class BlackEvent {
	private String mac;
	private int step;
	private boolean sucess;

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setSucess(boolean sucess) {
		this.sucess = sucess;
	}
}
