/*
 * Shows a category page whose tag labels are laid out as wrapping rows of clickable text views.
 * When the host activity is created, it either sends two category POST requests through
 * ThreadPools tasks, caching each raw response in sp, or, offline, re-parses the cached strings.
 * In both cases the parsed ResultSortBean is posted to mHandler with what set to CATEGORYONE or
 * CATEGORYTWO. For CATEGORYONE, mHandler measures each title with a Paint and starts a new row
 * when the remaining width runs out. It adds each label through addItemView and trims each row's
 * trailing right margin with resetTextViewMarginsRight. Tapping a label opens MyPubProClass if the
 * network is up.
 */
package com.cn.solmevik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solmevik.MyPubProClass;
import com.cn.solmevik.R;
import com.cn.solmevik.bean.ProfessionBean;
import com.cn.solmevik.bean.ResultSortBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;

import java.util.HashMap;

/**
 * Fragment中的分类显示界面
 */
public class SortFragment extends BaseFragment {

    /**
     * Message codes telling mHandler which request a result belongs to: the first goes with cid
     * "2" and cache key "sort_one", the second with cid "4" and "sort_two".
     */
    private static final int CATEGORYONE = 1;
    private static final int CATEGORYTWO = 2;
    /**
     * Vertical holder that receives one horizontal LinearLayout per row of labels; it is set in
     * onCreateView, so the handler depends on the view having been created.
     */
    private ViewGroup containe;
    private Activity activity;

    private TextView speacilTxt;
    private TextView commoneTxt;

    /**
     * itemMargins is also subtracted from the remaining row width after each label, so the width
     * budget matches the margin actually applied.
     */
    final int itemMargins = 10; // 每个textview的右边距
    final int lineMargins = 10; // 每行上边距

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the handler, click listeners and toasts can reach the host activity; those
        // callers still check it for null before using it.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.soft, null);
        containe = (ViewGroup) view.findViewById(R.id.container);
        speacilTxt = (TextView) view.findViewById(R.id.sort_specail_val);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 判断网络是否链接
        if (isConnected()) {
            // The parsed result is posted whether or not it is null, and the handler skips a null
            // one; caching happens only when parsing produced a result.
            ThreadPools.startThread(new ThreadPool() {

                @Override
                public void start() {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("cid", "2");
                    String backVal = HttpApi.sendDataByHttpClientPost(Contracts.CATEGORYURL, map);
                    ResultSortBean sortResult = JsonTools.categroyResult(backVal);
                    // 缓存返回的数据
                    if (sortResult != null) {
                        SharedPreferences.Editor edit = sp.edit();
                        // A raw response that parses is cached so the offline branch below can
                        // rebuild the same result from "sort_one" without a request.
                        edit.putString("sort_one", backVal);
                        edit.commit();
                    }
                    Message msg = mHandler.obtainMessage();
                    msg.obj = sortResult;
                    msg.what = CATEGORYONE;
                    mHandler.sendMessage(msg);
                }
            });

            // Same flow for cid "4": the response is cached under "sort_two" and the result is
            // posted as CATEGORYTWO.
            ThreadPools.startThread(new ThreadPool() {

                @Override
                public void start() {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("cid", "4");
                    String backVal = HttpApi.sendDataByHttpClientPost(Contracts.CATEGORYURL, map);
                    ResultSortBean sortResult = JsonTools.categroyResult(backVal);
                    // 缓存返回的数据
                    if (sortResult != null) {
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("sort_two", backVal);
                        edit.commit();
                    }
                    Message msg = mHandler.obtainMessage();
                    msg.obj = sortResult;
                    msg.what = CATEGORYTWO;
                    mHandler.sendMessage(msg);
                }
            });
        } else {
            // Offline: a non-empty cached string is parsed again and posted exactly as a fresh
            // result would be; a missing key reads as the empty default and is skipped.
            if (!sp.getString("sort_one", "").equals("")) {
                ResultSortBean sortResult = JsonTools.categroyResult(sp.getString("sort_one", ""));
                Message msg = mHandler.obtainMessage();
                msg.obj = sortResult;
                msg.what = CATEGORYONE;
                mHandler.sendMessage(msg);
            }

            if (!sp.getString("sort_two", "").equals("")) {
                ResultSortBean sortResult = JsonTools.categroyResult(sp.getString("sort_two", ""));
                Message msg = mHandler.obtainMessage();
                msg.obj = sortResult;
                msg.what = CATEGORYTWO;
                mHandler.sendMessage(msg);
            } else {
                // The toast depends only on the second cache key, so it appears whenever
                // "sort_two" is empty, even if "sort_one" was replayed above.
                if (activity != null) {
                    Toast.makeText(activity, "请先设置网络", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /*
     * 去掉每行最后一个TextView的右边距
     */
    private void resetTextViewMarginsRight(ViewGroup viewGroup) {
        // The last child gets fresh WRAP_CONTENT params with zero margins instead of having its
        // current params edited, because every label shares one params object and changing it
        // would strip the margin from all of them. For an empty row, getChildAt(-1) returns null,
        // and the method returns early.
        TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup.getChildCount() - 1);
        if (tempTextView == null) {
            return;
        }
        tempTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }


    /**
     * 添加子View到线性布局中并进行设置其属性和点击监听事件
     *
     * @param inflater        子布局加载渲染器
     * @param viewGroup       线性布局
     * @param params          设置布局参数
     * @param text            子View中显示的文字
     * @param color           子View显示的文字的颜色
     */
    private void addItemView(LayoutInflater inflater, ViewGroup viewGroup, ViewGroup.LayoutParams params,
                             final String text, final String id, final int color, final String cid) {
        // Inflated without a parent, so the params passed to addView decide its size and margins.
        TextView tvItem = (TextView) inflater.inflate(R.layout.item_textview, null);

        tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked at click time because the labels may have been built from
                // the offline cache.
                if (isConnected()) {
                    Intent intent = new Intent(activity, MyPubProClass.class);
                    intent.putExtra("class_name", text);
                    intent.putExtra("class_color", color);
                    intent.putExtra("cid", cid);
                    intent.putExtra("pid", id);
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, "请先设置网络", Toast.LENGTH_SHORT).show();
                }

            }
        });
        tvItem.setText(text);
        viewGroup.addView(tvItem, params);
    }

    /**
     * Created as a field initializer, so it binds to the Looper of the thread that constructs the
     * fragment, and messages from the ThreadPools tasks are handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CATEGORYONE:
                    ThreadPools.endThread();
                    ResultSortBean sortOneResult = (ResultSortBean) msg.obj;
                    if (sortOneResult != null) {
                        Log.e("main", sortOneResult.toString());
                        speacilTxt.setText(sortOneResult.getTypeName().trim());
                        // Usable row width excludes the container's horizontal padding. A result
                        // handled before the first layout (a restored offline start replays the
                        // cache from onActivityCreated) first measures the page at the screen width.
                        if (containe.getMeasuredWidth() == 0) {
                            getView().measure(
                                    View.MeasureSpec.makeMeasureSpec(displayWidth, View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        }
                        int containerWidth = containe.getMeasuredWidth()
                                - containe.getPaddingRight() - containe.getPaddingLeft();
                        if (activity != null) {  //设置子View的具体内容布局并添加点击事件
                            LayoutInflater inflater = activity.getLayoutInflater();
                            // 用于测量文字宽度
                            final Paint paint = new Paint();
                            // A throwaway label that is never added to the page; it is read only
                            // for the padding and text size every real label will have.
                            TextView tempTxt = (TextView) inflater.inflate(
                                    R.layout.item_textview, null);
                            int itemPadding = tempTxt.getCompoundPaddingLeft()
                                    + tempTxt.getCompoundPaddingRight();

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            // params 设置每个子布局的外边距
                            params.setMargins(0, 0, itemMargins, 0);
                            // Measuring with the label's own text size keeps measureText in line
                            // with the drawn width, so the row breaks match what is shown.
                            paint.setTextSize(tempTxt.getTextSize());
                            // 实例化一个新的LinearLayout作为一行容器并对此新的线性布局进行一些必要的属性配置
                         /* for 表达式：计算每种字体内容所占的显示宽度并根据实际父控件的宽度进行多行布局*/
                            LinearLayout lineLayout = new LinearLayout(activity);
                            // The first row is added with no top margin; only rows created later
                            // in the loop use lineParams with lineMargins on top.
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            lineLayout.setLayoutParams(llp);
                            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                            containe.addView(lineLayout);
                            // 之后每行带有上边距
                            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            lineParams.setMargins(0, lineMargins, 0, 0);
                            int remainWidth = containerWidth;
                            float itemWidth;
                            for (int i = 0; i < sortOneResult.getTagName().size(); i++) {
                                String text = sortOneResult.getTagName().get(i).getTitle();
                                String id = sortOneResult.getTagName().get(i).getId();
                                itemWidth = paint.measureText(text) + itemPadding;
                                // A label wider than the whole row fails this test even on an
                                // empty row, so it opens a row of its own, and the row it came
                                // from can stay empty.
                                if (remainWidth > itemWidth) {
                                    addItemView(inflater, lineLayout, params, text, id, 0xffadcb95,"2");
                                } else {
                                    // The finished row loses its trailing margin before the label
                                    // that did not fit opens a new row, and remainWidth is reset
                                    // to the full width.
                                    resetTextViewMarginsRight(lineLayout);
                                    lineLayout = new LinearLayout(activity);
                                    lineLayout.setLayoutParams(lineParams);
                                    lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    addItemView(inflater, lineLayout, params, text, id, 0xffadcb95,"2");
                                    containe.addView(lineLayout);
                                    remainWidth = containerWidth;
                                }
                                // Adding 0.5f rounds the float remainder to the nearest int before
                                // the margin is taken off. For example, with containerWidth 300
                                // and labels 120.3, 150 and 80 wide, remainWidth goes 300 → 170 →
                                // 10; the 80-wide label fails 10 > 80, opens a second row, and
                                // leaves 210.
                                remainWidth = (int) (remainWidth - itemWidth + 0.5f) - itemMargins;
                            }
                            // The last row never reaches the else branch, so its trailing margin
                            // is removed here.
                            resetTextViewMarginsRight(lineLayout);
                        }
                    }
                    break;
                case CATEGORYTWO:
                    break;
                default:
                    break;
            }
        }
    };
}
