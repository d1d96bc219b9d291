// Stand-in for the flow layout manager library's Alignment: where each line's items start.
package com.xiaofeng.flowlayoutmanager;

public enum Alignment {
    LEFT
}
