/*
 * Shows a single centred TextView with the text 摇一摇 and has no other behaviour.
 */
package com.cn.solmevik;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * @Description 摇一摇（只有 FindFragment 打开它），只显示一行文字
 */
public class YaoYaoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("摇一摇");
		setContentView(text);
	}
}
