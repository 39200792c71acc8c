/*
 * Acts as a routing screen with no layout: it reads the "autoLogin" flag and opens either the main
 * screen or the login screen.
 */
package com.pelrivex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelrivex.common.MyActivityManager;

public class WellcomeActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		boolean autoLogin = sharedPreferences.getBoolean("autoLogin", false);
		// A missing flag counts as false, so the login screen opens; either way this screen
		// finishes, so Back does not come back to it.
		if (autoLogin) {
			WellcomeActivity.this.startActivity(new Intent(WellcomeActivity.this, MainActivity.class));
			this.finish();
		}else if(!autoLogin) {
			WellcomeActivity.this.startActivity(new Intent(WellcomeActivity.this, LoginActivity.class));
			this.finish();
		}
		
	}
	@Override
    protected void onResume() {
    	MyActivityManager.getInstance().setCurrentActivity(this);
        super.onResume();
    }
}
