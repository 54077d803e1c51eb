/*
 * Shows the user's invite code, an invite link built from it and a QR image of that link, with
 * buttons that copy the code or the link to the clipboard. onCreate does all the work once: it
 * reads the inviteCode extra, builds the link, encodes it with createQRCode and shows the bitmap.
 * copy is reached only from onClick.
 */
package com.cn.solmevik;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.utils.MyUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * @Description 我的二维码：邀请码、邀请链接和链接的二维码，两者都可复制
 */
public class CreateErWeiMaActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_back, title_center_text, codeText, linkText;
	private ImageView ewmImg;
	/** 邀请码与邀请链接 */
	private String code, link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_ewm_activity);
		title_back = (TextView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		findViewById(R.id.title_left).setOnClickListener(this);
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_center_text.setText("我的二维码");
		codeText = (TextView) findViewById(R.id.ewm_code);
		linkText = (TextView) findViewById(R.id.ewm_link);
		ewmImg = (ImageView) findViewById(R.id.ewm_img);
		findViewById(R.id.ewm_copy_code).setOnClickListener(this);
		findViewById(R.id.ewm_copy_link).setOnClickListener(this);

		// MineFragment passes the inviteCode of its HOMEURL reply; null before that reply arrives.
		code = getIntent().getStringExtra("inviteCode");
		code = code == null ? "" : code.trim();
		// With an empty code the link still ends in "code=".
		link = Contracts.URL + "invite?code=" + code;
		codeText.setText("邀请码：" + code);
		linkText.setText(link);
		// Side of the square image: 3/5 of the screen width, at least 1 pixel.
		Bitmap bitmap = createQRCode(link, Math.max(displayWidth * 3 / 5, 1));
		// A failed encode leaves the image view empty.
		if (bitmap != null) {
			ewmImg.setImageBitmap(bitmap);
		}
	}

	/**
	 * 用 zxing 把文字编成二维码图片（黑白），失败时返回 null
	 */
	private Bitmap createQRCode(String text, int size) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			// Width and height come from the matrix, which zxing may make larger than size when
			// size is too small for the code.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// The pixels are indexed row by row: in a 648-wide image, x 3 and y 2 land at
					// 2 * 648 + 3 = 1299.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			Log.e("erweima", "encode failed", e);
			return null;
		}
	}

	/** 把文字放进剪贴板并提示 */
	private void copy(String label, String text) {
		ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// This replaces whatever the clipboard held; the label only describes the clip.
		cm.setPrimaryClip(ClipData.newPlainText(label, text));
		MyUtils.ShowToastShort(this, "已复制");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.ewm_copy_code:
			copy("code", code);
			break;
		case R.id.ewm_copy_link:
			copy("link", link);
			break;
		default:
			break;
		}
	}
}
