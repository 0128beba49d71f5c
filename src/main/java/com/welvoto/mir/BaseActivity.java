package com.welvoto.mir;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the app's screens: the screen itself as self, a log tag, moving to another screen and a
 * progress dialog. It sets no content view of its own.
 */
public class BaseActivity extends Activity {
	protected Activity self;
	protected String TAG;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		TAG = getClass().getSimpleName();
	}

	public void gotoActivity(Context context, Class<?> cls) {
		startActivity(new Intent(context, cls));
	}

	public void gotoActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void showProgressDialog(String message) {
		progressDialog = ProgressDialog.show(self, null, message, true);
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
