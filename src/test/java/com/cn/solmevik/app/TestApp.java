/*
 * Reaches AppRun.SERVER from a static initialiser, so that runs when Robolectric first loads the
 * application class, before any instance exists.
 */
package com.cn.solmevik.app;

import com.cn.solmevik.AppRun;

/**
 * Robolectric takes this in place of App in tests (its "Test" + application name rule): the
 * stand-in server is up and the app pointed at it before App first reads Contracts.
 */
public class TestApp extends App {
    static {
        AppRun.SERVER.url();
    }
}
