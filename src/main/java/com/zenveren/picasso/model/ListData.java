/*
 * Lists four states as bare constants with no fields or behaviour.
 */
package com.zenveren.picasso.model;

public enum ListData {
    LISTVIEW_DATA_MORE, LISTVIEW_DATA_LOADING, LISTVIEW_DATA_FULL, LISTVIEW_DATA_EMPTY
}
