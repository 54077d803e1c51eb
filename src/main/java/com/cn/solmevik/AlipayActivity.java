/*
 * Lets the user pick or type an amount, asks the server for a signed order on a pool thread, then
 * passes that order to the Alipay SDK on a plain thread. One handler drives the flow with three
 * codes. PAY, sent when the reply's error is empty, starts doLogin. PAY_FAIL carries the PayBean
 * so its error text can be shown. RQF_LOGIN, sent once the SDK call returns, sends the
 * "com.cn.buy" broadcast. The pool worker writes order1 and sign1 before it sends PAY, and doLogin
 * reads them, so doLogin must run only after PAY.
 */
package com.cn.solmevik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.cn.solmevik.bean.PayBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.utils.MyUtils;

import java.util.HashMap;

/**
 * 支付
 * 
 */
public class AlipayActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView title_back;
	private TextView title_center_text;
	
	private TextView pay_text_ten;
	private TextView pay_text_two;
	private TextView pay_text_five;
	private TextView pay_text_bai;

	private EditText pay_edit;
	private TextView pay_query;
	private String ali_result;
	
	/**
	 * These three codes are the only cases the handler acts on, and each is sent from a different
	 * thread step.
	 */
	private final int PAY = 0x000001;
	private final int PAY_FAIL = 0x000003;
	private final int RQF_LOGIN = 0x00002;

	private String order1;
	private String sign1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		
		title_back = (TextView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_center_text.setText("支付");
		
		pay_text_ten = (TextView) findViewById(R.id.pay_text_ten);
		pay_text_two = (TextView) findViewById(R.id.pay_text_two);
		pay_text_five = (TextView) findViewById(R.id.pay_text_five);
		pay_text_bai = (TextView) findViewById(R.id.pay_text_bai);
		
		pay_query = (TextView) findViewById(R.id.pay_query);
		pay_edit = (EditText) findViewById(R.id.pay_edit);
		
		// Prefills the amount from the "pay" extra; when the extra is absent the text is null,
		// which a TextView shows as empty.
		pay_edit.setText(getIntent().getStringExtra("pay"));
		
		pay_text_ten.setOnClickListener(this);
		pay_text_two.setOnClickListener(this);
		pay_text_five.setOnClickListener(this);
		pay_text_bai.setOnClickListener(this);
		pay_query.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_text_ten:
			// The preset buttons only fill the field; payment starts only on the pay_query tap.
			pay_edit.setText("10");
			break;
		case R.id.pay_text_two:
			pay_edit.setText("20");
			break;
		case R.id.pay_text_five:
			pay_edit.setText("50");
			break;
		case R.id.pay_text_bai:
			pay_edit.setText("100");
			break;
		case R.id.pay_query:
			// With no connection the tap does nothing and shows no message.
			if(isConnected()){
				ThreadPools.startThread(new ThreadPool() {
					@Override
					public void start() {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("pay", "alipay");
						// The trimmed text is sent as typed, with no numeric check here.
						map.put("money", pay_edit.getText().toString().trim());
						map.put("mid", sp.getString("val", ""));
						String ali_Post = HttpApi.sendDataByHttpClientPost(Contracts.ALIPAY, map);
						PayBean payBean = JsonTools.payResult(ali_Post);
						
						// An empty error means the server issued an order. Sign and order string
						// are stored before PAY is posted, so doLogin sees them set.
						if(payBean.getError().isEmpty()){
							sign1 = payBean.getSign();
							order1 = payBean.getOrderstring();
							Message msg = Message.obtain();
							msg.what = PAY;
							handler.sendMessage(msg);
						}else{
							Message msg = Message.obtain();
							msg.what = PAY_FAIL;
							msg.obj = payBean;
							handler.sendMessage(msg);
						}
					}
				});
			}
			break;
		default:
			break;
		}
		
		
	}
	
	
	/**
	 * 启动线程调用支付接口
	 */
	private void doLogin() {

		/**
		 * 签约接口参数
		 */
		final String orderString = order1 + "&sign=\"" + sign1 + "\"" + getSignType();
		// orderString is order1, then &sign="sign1", then the sign-type suffix. For example,
		// order1 a=1 and sign1 xyz give a=1&sign="xyz"&sign_type="RSA". The SDK pay call runs on
		// its own thread, away from the main thread that handles PAY.
		new Thread() {
			public void run() {
				AliPay ali = new AliPay(AlipayActivity.this, handler);
				// The SDK object gets the same handler; RQF_LOGIN is sent once pay returns,
				// whatever it returned.
				ali_result = ali.pay(orderString);

				Message msg = new Message();
				msg.what = RQF_LOGIN;
				handler.sendMessage(msg);
			}
		}.start();
	}


	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case PAY:
				doLogin();
				break;
			case RQF_LOGIN:
				// The broadcast goes out after any return from the SDK; ali_result is not checked
				// first.
				sendBroadcast(new Intent("com.cn.buy"));
				break;
			case PAY_FAIL:
				PayBean bean = (PayBean) msg.obj;
				MyUtils.ShowToastLong(AlipayActivity.this, bean.getError());
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Suffix placed after the sign field to declare RSA as the sign type.
	 */
	private String getSignType() {

		return "&sign_type=\"RSA\"";
	}

}
