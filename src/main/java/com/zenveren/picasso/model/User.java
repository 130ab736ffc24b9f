/*
 * Extends Response with one user's profile held as thirty-five String fields. These cover ids, a
 * name, contact details, account and password text, type and source, binding state and status for
 * three bound accounts, an avatar, review and remark text, a push id, and several codes and
 * scores. Every accessor stores or returns the value untouched, so values that read as yes/no
 * flags or numbers stay strings and callers must parse them. No constructor is declared, so all
 * fields start as null.
 */
package com.zenveren.picasso.model;

public class User extends Response {

    private String   id; /*用户id*/
    private String   bianh;
    private String   openid;
    private String   xingm; /*昵称*/
    private String   shenf; /*身份*/
    private String   jieb; /*级别*/
    private String   kehlx; /*客户类型*/
    private String   dianh; /*电话*/
    private String   diz; /*地址*/
    private String   zhangh; /*账号*/
    private String   mim; /*密码*/
    private String   leix; /*用户类型*/
    private String   laiy; /*来源*/
    /**
     * The binding flags are Strings, not booleans, so their true/false spelling is whatever the
     * sender used; compare them as text.
     */
    private String   shifbdwx; /*是否绑定微信*/
    private String   weix; /*微信*/
    private String   weixzt; /*微信状态*/
    private String   shifbdwb; /*是否绑定微博*/
    private String   weib;/*微博*/
    private String   weibzt; /*微博状态*/
    private String   shifbdQQ;/*是否绑定qq*/
    /**
     * QQ and QQzt are the only field names that start with capitals; every other field starts in
     * lower case.
     */
    private String   QQ;/*qq*/
    private String   QQzt; /*qq状态*/
    private String   toux; /*头像*/

    private String   shenbr; /*审核状态*/
    private String beiz;/*备注*/
    private String tuisid;/*推送ID*/
    /**
     * This yes/no style field is also a String, so an unset value is null rather than false.
     */
    private String   guanx; /*是否关注*/
    private String  jingxsdm; /*经销商代码*/
    private String  guanldm; /*管理代码*/
    private String  hezjz;
    private String  shehdw;
    private String  xingqcd;
    private String  youhcd;
    private String  zonghpj; /*综合评价*/
    /**
     * A count kept as a String, so arithmetic needs parsing first, and an unset value is null
     * rather than 0.
     */
    private String   fenxcs; /*分享次数*/

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getBianh() {
        return bianh;
    }

    public void setBianh(String bianh) {
        this.bianh = bianh;
    }

    public String getXingm() {
        return xingm;
    }

    public void setXingm(String xingm) {
        this.xingm = xingm;
    }

    public String getDianh() {
        return dianh;
    }

    public void setDianh(String dianh) {
        this.dianh = dianh;
    }

    public String getDiz() {
        return diz;
    }

    public void setDiz(String diz) {
        this.diz = diz;
    }

    public String getZhangh() {
        return zhangh;
    }

    public void setZhangh(String zhangh) {
        this.zhangh = zhangh;
    }

    public String getMim() {
        return mim;
    }

    public void setMim(String mim) {
        this.mim = mim;
    }

    public String getLeix() {
        return leix;
    }

    public void setLeix(String leix) {
        this.leix = leix;
    }

    public String getLaiy() {
        return laiy;
    }

    public void setLaiy(String laiy) {
        this.laiy = laiy;
    }

    public String getShifbdwx() {
        return shifbdwx;
    }

    public void setShifbdwx(String shifbdwx) {
        this.shifbdwx = shifbdwx;
    }

    public String getWeixzt() {
        return weixzt;
    }

    public void setWeixzt(String weixzt) {
        this.weixzt = weixzt;
    }

    public String getWeix() {
        return weix;
    }

    public void setWeix(String weix) {
        this.weix = weix;
    }

    public String getShifbdwb() {
        return shifbdwb;
    }

    public void setShifbdwb(String shifbdwb) {
        this.shifbdwb = shifbdwb;
    }

    public String getWeibzt() {
        return weibzt;
    }

    public void setWeibzt(String weibzt) {
        this.weibzt = weibzt;
    }

    public String getWeib() {
        return weib;
    }

    public void setWeib(String weib) {
        this.weib = weib;
    }

    public String getShifbdQQ() {
        return shifbdQQ;
    }

    public void setShifbdQQ(String shifbdQQ) {
        this.shifbdQQ = shifbdQQ;
    }

    public String getQQzt() {
        return QQzt;
    }

    /**
     * The parameter qQzt is a different identifier from the field QQzt, so the bare assignment
     * reaches the field without needing this.
     */
    public void setQQzt(String qQzt) {
        QQzt = qQzt;
    }

    /**
     * java.beans.Introspector leaves a name whose first two letters are capitals unchanged, so
     * bean tools see this property as QQ, not qQ, and likewise QQzt.
     */
    public String getQQ() {
        return QQ;
    }

    public void setQQ(String qQ) {
        QQ = qQ;
    }

    public String getJieb() {
        return jieb;
    }

    public void setJieb(String jieb) {
        this.jieb = jieb;
    }

    public String getToux() {
        return toux;
    }

    public void setToux(String toux) {
        this.toux = toux;
    }

    public String getShenbr() {
        return shenbr;
    }

    public void setShenbr(String shenbr) {
        this.shenbr = shenbr;
    }

    public String getKehlx() {
        return kehlx;
    }

    public void setKehlx(String kehlx) {
        this.kehlx = kehlx;
    }

    public String getShenf() {
        return shenf;
    }

    public void setShenf(String shenf) {
        this.shenf = shenf;
    }

    public String getGuanx() {
        return guanx;
    }

    public void setGuanx(String guanx) {
        this.guanx = guanx;
    }

    public String getJingxsdm() {
        return jingxsdm;
    }

    public void setJingxsdm(String jingxsdm) {
        this.jingxsdm = jingxsdm;
    }

    public String getGuanldm() {
        return guanldm;
    }

    public void setGuanldm(String guanldm) {
        this.guanldm = guanldm;
    }

    public String getHezjz() {
        return hezjz;
    }

    public void setHezjz(String hezjz) {
        this.hezjz = hezjz;
    }

    public String getShehdw() {
        return shehdw;
    }

    public void setShehdw(String shehdw) {
        this.shehdw = shehdw;
    }

    public String getXingqcd() {
        return xingqcd;
    }

    public void setXingqcd(String xingqcd) {
        this.xingqcd = xingqcd;
    }

    public String getYouhcd() {
        return youhcd;
    }

    public void setYouhcd(String youhcd) {
        this.youhcd = youhcd;
    }

    public String getZonghpj() {
        return zonghpj;
    }

    public void setZonghpj(String zonghpj) {
        this.zonghpj = zonghpj;
    }

    public String getFenxcs() {
        return fenxcs;
    }

    public void setFenxcs(String fenxcs) {
        this.fenxcs = fenxcs;
    }

    /**
     * Setters replace the value outright, null or empty strings included; nothing is trimmed or
     * checked.
     */
    public String getBeiz() {
        return beiz;
    }

    public void setBeiz(String beiz) {
        this.beiz = beiz;
    }

    public String getTuisid() {
        return tuisid;
    }

    public void setTuisid(String tuisid) {
        this.tuisid = tuisid;
    }
}
