/*
 * Shows a grid of albums fetched from the find URL. When connected, a pool thread posts the
 * request, caches the raw response in shared preferences under "find", parses it and hands the
 * result to the main-thread handler. Offline, it parses the cached copy instead, or shows a toast
 * if none exists. Tapping an album records it in the play table and opens the player with a cid
 * chosen from the album's class type. The two icons open the scan and shake screens. sp,
 * isConnected and displayWidth come from BaseFragment.
 */
package com.cn.solmevik.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cn.solmevik.R;
import com.cn.solmevik.VideoPlayerTwoActivity;
import com.cn.solmevik.YaoYaoActivity;
import com.cn.solmevik.adapter.FindGridViewAdapter;
import com.cn.solmevik.bean.IndexAlbumBean;
import com.cn.solmevik.bean.ResultIndexBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.sqlite.DBSqliteDao;
import com.sitech.oncon.barcode.core.CaptureActivity;

import java.util.HashMap;
import java.util.List;

public class FindFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ImageView saoSaoImg;
	private ImageView yaoYaoImg;
	private GridView gridView;
	private FindGridViewAdapter findAdapter;
	private DBSqliteDao dao;
	private List<String> list;
	private static final int FINDSIGN = 1;
	private LinearLayout findLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Bound to the looper of the thread that builds the fragment, so the grid is updated there
	 * rather than on the pool thread that sent the message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FINDSIGN:
				findLayout.setVisibility(View.GONE);
				ThreadPools.endThread();

				ResultIndexBean indexResult = (ResultIndexBean) msg.obj;
				// A null result or an empty album list leaves the grid without an adapter, though
				// the progress layout has already been hidden.
				if (indexResult != null
						&& indexResult.getAlbumlist().size() > 0) {
					findAdapter = new FindGridViewAdapter(getActivity(),
							indexResult.getAlbumlist(), displayWidth);
					gridView.setAdapter(findAdapter);
					gridView.setVerticalSpacing(20);
					gridView.setHorizontalSpacing(20);

				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find, null);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dao = new DBSqliteDao(getActivity());
		// Online fetches fresh data. Offline falls back to the last cached response. Both paths
		// end in the same FINDSIGN message.
		if (isConnected()) {
			findLayout.setVisibility(View.VISIBLE);
			ThreadPools.startThread(new ThreadPool() {

				@Override
				public void start() {
					HashMap<String, String> map = new HashMap<>();
					String backVal = HttpApi.sendDataByHttpClientPost(
							Contracts.FINDURL, map);
					// The response is cached as received, before parsing, so an offline launch can
					// parse it again.
					SharedPreferences.Editor edit = sp.edit();

					edit.putString("find", backVal);
					edit.commit();
					ResultIndexBean indexResult = JsonTools
							.indexResult(backVal);

					Message msg = mHandler.obtainMessage();
					msg.obj = indexResult;
					msg.what = FINDSIGN;
					mHandler.sendMessage(msg);

				}
			});

		} else {
			// A missing key and an empty cached string both read as "", which means there is
			// nothing to show.
			if (!sp.getString("find", "").equals("")) {
				ResultIndexBean indexResult = JsonTools.indexResult(sp
						.getString("find", ""));
				Message msg = mHandler.obtainMessage();
				msg.obj = indexResult;
				msg.what = FINDSIGN;
				mHandler.sendMessage(msg);

			} else {
				Toast.makeText(getActivity(), "请先设置网络!!", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	private void initView(View view) {
		saoSaoImg = (ImageView) view.findViewById(R.id.find_sao_sao);

		yaoYaoImg = (ImageView) view.findViewById(R.id.find_yao_yao);
		gridView = (GridView) view.findViewById(R.id.find_gridview);
		findLayout = (LinearLayout) view
				.findViewById(R.id.find_progress_background);

		gridView.setOnItemClickListener(this);
		saoSaoImg.setOnClickListener(new ViewClick());
		yaoYaoImg.setOnClickListener(new ViewClick());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opening an album needs a connection, even when the grid was filled from the cache.
		if (isConnected()) {

			IndexAlbumBean indexBean = (IndexAlbumBean) parent
					.getItemAtPosition(position);
			if (indexBean != null) {
				// 如果此课程没有被添加 则添加
				if (!dao.findPlay(indexBean.getId())) {
					dao.addPlay(indexBean);
				}
				// 取出本地是否已经下载
				dao.findDownVideoId(indexBean.getId());
				String cid = "";
				// The class type is trimmed before matching: "special" maps to cid 2 and "common"
				// to cid 4. Any other value also falls back to cid 2.
				if ("special".equals(indexBean.getClassType().trim())) {
					cid = "2";
				} else if ("common".equals(indexBean.getClassType().trim())) {
					cid = "4";
				} else {
					cid = "2";
				}

				Intent intent = new Intent(getActivity(),
						VideoPlayerTwoActivity.class);

				intent.putExtra("cid", cid);
				// The player always receives id "0" together with the album id as "aid".
				intent.putExtra("id", "0");
				intent.putExtra("aid", indexBean.getId());

				startActivity(intent);

			}
		} else {
			Toast.makeText(getActivity(), "请先设置网络!!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * One listener class serves both icons and dispatches on the id of the clicked view.
	 */
	private class ViewClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.find_sao_sao:
				Intent intentEwm = new Intent(getActivity(),
						CaptureActivity.class);
				startActivity(intentEwm);

				break;

			case R.id.find_yao_yao:
				Intent intentYao = new Intent(getActivity(),
						YaoYaoActivity.class);
				startActivity(intentYao);
				break;

			default:
				break;
			}

		}

	}
}
