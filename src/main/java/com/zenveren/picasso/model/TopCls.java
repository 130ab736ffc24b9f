/*
 * Extends Response with three lists of Code entries, each created empty so that every getter
 * returns a list even when nothing was set.
 */
package com.zenveren.picasso.model;

import java.util.ArrayList;

public class TopCls extends Response{
    private ArrayList<Code> levels = new ArrayList<Code>(); /*作品等级*/
    private ArrayList<Code> classes = new ArrayList<Code>(); /*作品类型*/
    private ArrayList<Code> filters = new ArrayList<Code>();/*画廊类型*/

    public ArrayList<Code> getLevels() {
        return levels;
    }

    /**
     * Each setter keeps the caller's list object rather than a copy and accepts null, after which
     * the matching getter returns null.
     */
    public void setLevels(ArrayList<Code> levels) {
        this.levels = levels;
    }

    public ArrayList<Code> getClasses() {
        return classes;
    }

    public void setClasses(ArrayList<Code> classes) {
        this.classes = classes;
    }

    public ArrayList<Code> getFilters() {
        return filters;
    }

    public void setFilters(ArrayList<Code> filters) {
        this.filters = filters;
    }
}
