/*
 * Shows the password-recovery layout and sets its title text; it holds no other logic.
 */
package com.cn.solmevik;

import android.os.Bundle;
import android.widget.TextView;

public class BackPsdActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backpsdactivity);
		
		TextView centerText = (TextView) findViewById(R.id.title_center_text);
		centerText.setText("找回密码");
	}
	
}
