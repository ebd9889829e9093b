package com.priviren.xcloud.app.widget.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priviren.xcloud.app.R;

/**
 * Shown by the guide when the router on the Wi-Fi is not set up yet: says so, and the button goes
 * on to LoginRegisterActivity like the guide's other outcomes.
 */
public class RouterGuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_guide);
        setToolbarTitle(R.string.router_guide_title);
        findViewById(R.id.routerGuideBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, LoginRegisterActivity.class));
        finish();
    }
}
