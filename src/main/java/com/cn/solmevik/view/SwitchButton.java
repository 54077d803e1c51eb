/*
 * A CheckBox subclass with no added behaviour; its only constructor takes attributes, so layouts
 * build it.
 */
package com.cn.solmevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 设置页的开关. A CheckBox with its default look and checked behaviour, used from layouts as
 * &lt;com.cn.solmevik.view.SwitchButton&gt;.
 */
public class SwitchButton extends CheckBox {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
