/*
 * Declares one no-argument start() method that each implementing class must define.
 */
package com.cn.solmevik.interfaces;

public interface ThreadPool {
    public void start();
}
