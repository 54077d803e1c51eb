/*
 * Shows the installed app's version name under a "版本信息" title, with a back button that finishes
 * the screen.
 */
package com.cn.solmevik;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class VersionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity);
		TextView centerText = (TextView) findViewById(R.id.title_center_text);
		TextView backText = (TextView) findViewById(R.id.title_back);
		TextView versionNumber = (TextView) findViewById(R.id.version_number);
		versionNumber.setText(getVersion());
		centerText.setText("版本信息");
		backText.setVisibility(View.VISIBLE);
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Prefixes the package manager's versionName with "V ". If the app's own package cannot be
	 * looked up, it returns an empty string and the view stays blank.
	 */
	@Override
	public String getVersion() {
		String version;
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			version = "V " + info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "";
		}
		return version;
	}

}
