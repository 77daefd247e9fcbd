/*
 * Shows the pause layout and starts a session with the SDK each time it becomes visible.
 */
package com.drabeza.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.drabeza.android.concursos.R;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

public class ExamPauseActivity extends Activity {
    public static final String EXTRA = "extra";

    private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exam_pause);
    }
    /**
     * Called when the activity should become visible to the user.
     */
    @Override
    protected void onStart() {
        super.onStart();
        hermesSDK.startSession(this);
    }
}
