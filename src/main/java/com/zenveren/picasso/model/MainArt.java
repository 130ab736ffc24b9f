/*
 * Adds an Art list to Response; the list starts empty, and setList keeps the very reference it is
 * passed.
 */
package com.zenveren.picasso.model;

import java.util.ArrayList;

public class MainArt extends Response{
    private ArrayList<Art> list = new ArrayList<Art>();
    public ArrayList<Art> getList() {
        return list;
    }
    public void setList(ArrayList<Art> list) {
        this.list = list;
    }

}
