package com.zenveren.picasso.model;

/**
 * Reordering these changes their ordinal() values and the order of values().
 */
public enum ListAction {
    LISTVIEW_ACTION_INIT,/*从后台初始化listview 数据*/
    LISTVIEW_ACTION_REFRESH,/*刷新(下拉)listview*/
    LISTVIEW_ACTION_SCROLL /*滚动listview*/
}
