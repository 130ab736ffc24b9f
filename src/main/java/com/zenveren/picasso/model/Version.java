/*
 * Extends Response with one release record: a string id, platform, date, link and description, an
 * int bianh and a boolean qiangz. The accessors pass values through unchanged.
 */
package com.zenveren.picasso.model;

public class Version extends Response {

    private String id;/*id*/
    /**
     * Held as an int, so an unset value reads as 0.
     */
    private int   bianh;/*编号*/
    private String pingt; /*平台*/
    private String riq; /*日期*/
    private String lianj; /*连接*/
    private String miaos; /*描述*/
    /**
     * Primitive, so it starts as false and can never be null.
     */
    private boolean   qiangz;/*是否强制更新*/

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getBianh() {
        return bianh;
    }

    public void setBianh(int bianh) {
        this.bianh = bianh;
    }

    public String getPingt() {
        return pingt;
    }

    public void setPingt(String pingt) {
        this.pingt = pingt;
    }

    public String getRiq() {
        return riq;
    }

    public void setRiq(String riq) {
        this.riq = riq;
    }

    public String getLianj() {
        return lianj;
    }

    public void setLianj(String lianj) {
        this.lianj = lianj;
    }

    public String getMiaos() {
        return miaos;
    }

    public void setMiaos(String miaos) {
        this.miaos = miaos;
    }

    /**
     * Uses the is prefix, the bean getter form for a primitive boolean.
     */
    public boolean isQiangz() {
        return qiangz;
    }

    public void setQiangz(boolean qiangz) {
        this.qiangz = qiangz;
    }
}
