/*
 * Displays the text from the msg intent extra under a fixed title, and the back area closes the
 * screen.
 */
package com.cn.solmevik;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ParserErWeiMaActivity extends BaseActivity {

	private TextView title_back;
	private TextView title_center_text;

	private TextView parser_er;

	private RelativeLayout title_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parserer);

		title_left = (RelativeLayout) findViewById(R.id.title_left);

		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		title_back = (TextView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);

		title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_center_text.setText("扫码结果");

		parser_er = (TextView) findViewById(R.id.parser_er);

		// A missing msg extra leaves the view empty.
		parser_er.setText(getIntent().getStringExtra("msg"));

	}

}
