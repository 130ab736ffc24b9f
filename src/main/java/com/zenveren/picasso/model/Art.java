/*
 * Holds one artwork record as plain mutable state. It keeps string ids, owner and account text, a
 * link, a pixel size, a description, a type and a publish time, the time being a String rather
 * than a date type. It also holds int counters for forwards, comments, likes and clicks, and two
 * boolean flags. Each field has one getter and one setter that store or return the value unchanged
 * with no checks, so callers may fill it in any order. Unlike several sibling models it does not
 * extend Response; lists of it are carried inside MainArt.
 */
package com.zenveren.picasso.model;

/**
 * No constructor is declared, so an instance comes from the implicit no-argument one with every
 * field at its Java default.
 */
public class Art{
    private String id;/*作品id*/
    private String kehID;/*用户Id*/
    private String zhangh;/*账号,手机号码*/
    private String toux; /*头像*/
    /**
     * Has no comment and no logic; like every String here it stays null until its setter runs.
     */
    private String jieb;
    private String zuop;/*作品链接*/
    /**
     * Width and height are int, so an unset size reads as 0 rather than null, and a reader cannot
     * tell a missing value from a real zero.
     */
    private int kuand;/*宽度*/
    private int gaod;/*高度*/
    private String miaos; /*作品描述*/
    private String leix; /*作品图片类型*/
    private String fabsj; /*发布时间*/
    private int zhuanfs; /*转发量*/
    private int pingls; /*评论量*/
    private int dianzs; /*点赞*/
    /**
     * Primitive flags start as false, so an unset state looks the same as an explicit false.
     */
    private boolean yidz; /*判断是否点赞*/
    private boolean yidc; /*判断是否收藏*/
    private int diancs;/*点击量*/

    private String zuopmc;/*作品名称*/

    public int getDiancs() {
        return diancs;
    }

    public void setDiancs(int diancs) {
        this.diancs = diancs;
    }

    public boolean isYidc() {
        return yidc;
    }

    public void setYidc(boolean yidc) {
        this.yidc = yidc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKehID() {
        return kehID;
    }

    public void setKehID(String kehID) {
        this.kehID = kehID;
    }

    public String getZhangh() {
        return zhangh;
    }

    public void setZhangh(String zhangh) {
        this.zhangh = zhangh;
    }

    public String getToux() {
        return toux;
    }

    public void setToux(String toux) {
        this.toux = toux;
    }

    public String getJieb() {
        return jieb;
    }

    public void setJieb(String jieb) {
        this.jieb = jieb;
    }

    public String getZuop() {
        return zuop;
    }

    public void setZuop(String zuop) {
        this.zuop = zuop;
    }

    public int getKuand() {
        return kuand;
    }

    public void setKuand(int kuand) {
        this.kuand = kuand;
    }

    public int getGaod() {
        return gaod;
    }

    public void setGaod(int gaod) {
        this.gaod = gaod;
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

    public String getFabsj() {
        return fabsj;
    }

    public void setFabsj(String fabsj) {
        this.fabsj = fabsj;
    }

    public int getZhuanfs() {
        return zhuanfs;
    }

    public void setZhuanfs(int zhuanfs) {
        this.zhuanfs = zhuanfs;
    }

    public int getPingls() {
        return pingls;
    }

    public void setPingls(int pingls) {
        this.pingls = pingls;
    }

    public int getDianzs() {
        return dianzs;
    }

    public void setDianzs(int dianzs) {
        this.dianzs = dianzs;
    }

    public boolean isYidz() {
        return yidz;
    }

    public void setYidz(boolean yidz) {
        this.yidz = yidz;
    }

    public String getZuopmc() {
        return zuopmc;
    }

    public void setZuopmc(String zuopmc) {
        this.zuopmc = zuopmc;
    }
}
