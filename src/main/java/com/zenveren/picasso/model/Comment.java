/*
 * Holds one comment record as plain strings: its own id, the artwork id, the author id, account
 * and avatar, a time, a status, the text and a reply-target user id. Every field is a String, the
 * time and status included, so no parsing or range check happens here, and the accessors pass
 * values through unchanged.
 */
package com.zenveren.picasso.model;

public class Comment {
    private String id;/*评论id*/
    private String zuopID; /*作品id*/
    private String kehID; /*用户id*/
    private String zhangh; /*发布评论人账号*/
    private String toux; /*发布评论头像*/
    private String pinglsj; /*评论时间*/
    /**
     * Status is free text; this class enforces no set of allowed values.
     */
    private String pinglzt; /*评论状态*/
    private String pinglnr; /*评论内容*/
    /**
     * An unset reply target reads as null, the same as every other field here.
     */
    private String huifyhID; /*回复用户id*/

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZuopID() {
        return zuopID;
    }

    public void setZuopID(String zuopID) {
        this.zuopID = zuopID;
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

    public String getPinglsj() {
        return pinglsj;
    }

    public void setPinglsj(String pinglsj) {
        this.pinglsj = pinglsj;
    }

    public String getPinglzt() {
        return pinglzt;
    }

    public void setPinglzt(String pinglzt) {
        this.pinglzt = pinglzt;
    }

    public String getPinglnr() {
        return pinglnr;
    }

    public void setPinglnr(String pinglnr) {
        this.pinglnr = pinglnr;
    }

    public String getHuifyhID() {
        return huifyhID;
    }

    public void setHuifyhID(String huifyhID) {
        this.huifyhID = huifyhID;
    }
}
