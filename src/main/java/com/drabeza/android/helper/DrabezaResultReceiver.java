package com.drabeza.android.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiver that hands each result on to the IReceiver set with setReceiver. Results that
 * arrive while no IReceiver is set are dropped.
 */
public class DrabezaResultReceiver extends ResultReceiver {

	private IReceiver mReceiver;

	public DrabezaResultReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(IReceiver receiver) {
		mReceiver = receiver;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (mReceiver != null) {
			mReceiver.onReceiveResult(resultCode, resultData);
		}
	}

	public interface IReceiver {
		public void onReceiveResult(int resultCode, Bundle resultData);
	}
}
