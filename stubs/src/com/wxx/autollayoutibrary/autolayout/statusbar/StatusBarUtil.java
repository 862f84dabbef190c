package com.wxx.autollayoutibrary.autolayout.statusbar;

/**
 * Stand-in for the screen-adaptation library's status bar helper: the same calls as the
 * status bar stand-in it extends.
 */
public class StatusBarUtil extends com.jaeger.library.StatusBarUtil {
}
