// Stand-in for SmartRefreshLayout's SpinnerStyle (not served here): how a footer moves; the
// stand-in footer draws nothing and ignores it.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Scale
}
