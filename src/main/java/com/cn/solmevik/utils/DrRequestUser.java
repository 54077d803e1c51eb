/*
 * Gives the user requests a constructor that only passes the context to DrRequestBase.
 */
package com.cn.solmevik.utils;

import android.content.Context;

public class DrRequestUser extends DrRequestBase {
    public DrRequestUser(Context context) {
        super(context);
    }
}
