package com.cn.solmevik.play;

/**
 * 播放页的弹出菜单 (清晰度、字幕、画面尺寸).
 * The player screens only declare fields of this type and never build or show one, so it has no
 * members.
 */
public class PopMenu {
}
