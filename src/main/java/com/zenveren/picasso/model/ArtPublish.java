/*
 * Carries the fields for publishing an artwork: ids, a file path, a type, a pixel size, a
 * description, a level string, and the values dingz and paix. The accessors store and return
 * values unchanged with no checks, and the class extends no model type.
 */
package com.zenveren.picasso.model;

public class ArtPublish {
    private String id; /*作品id*/
    private String kehID; /*用户id*/
    private String zuop; /*作品文件路径*/
    private String leix; /*作品类型*/
    /**
     * The size fields are named width and height here, while Art names its size fields kuand and
     * gaod, so code that copies between the two must map them by hand.
     */
    private int width; /*作品宽度*/
    private int height; /*作品高度*/
    private String miaos; /*描述*/
    private String jib; /*作品等级*/
    /**
     * dingz starts as false and paix as 0 until they are set.
     */
    private boolean dingz;
    private int paix;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZuop() {
        return zuop;
    }

    public void setZuop(String zuop) {
        this.zuop = zuop;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMiaos() {
        return miaos;
    }

    public void setMiaos(String miaos) {
        this.miaos = miaos;
    }

    public String getLeix() {
        return leix;
    }

    public void setLeix(String leix) {
        this.leix = leix;
    }

    public String getJib() {
        return jib;
    }

    public void setJib(String jib) {
        this.jib = jib;
    }

    public boolean isDingz() {
        return dingz;
    }

    public void setDingz(boolean dingz) {
        this.dingz = dingz;
    }

    public int getPaix() {
        return paix;
    }

    public void setPaix(int paix) {
        this.paix = paix;
    }

    public String getKehID() {
        return kehID;
    }

    public void setKehID(String kehID) {
        this.kehID = kehID;
    }
}
