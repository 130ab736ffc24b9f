/*
 * Adds two boxed Boolean flags and a forwarded-text string to what Response holds. Because the
 * type is Boolean, the getters return null rather than false until set, so callers that unbox them
 * must check for null first.
 */
package com.zenveren.picasso.model;

public class Forward extends Response {
    private Boolean yipl; /*用户是否评论*/
    private Boolean yidz; /*用户是否赞*/
    private String zhuanfnr; /*转发的内容*/

    public Boolean getYipl() {
        return yipl;
    }

    public void setYipl(Boolean yipl) {
        this.yipl = yipl;
    }

    public Boolean getYidz() {
        return yidz;
    }

    public void setYidz(Boolean yidz) {
        this.yidz = yidz;
    }

    public String getZhuanfnr() {
        return zhuanfnr;
    }

    public void setZhuanfnr(String zhuanfnr) {
        this.zhuanfnr = zhuanfnr;
    }
}
