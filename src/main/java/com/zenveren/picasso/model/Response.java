/*
 * Base of server replies, holding the error code and message that callers such as DiscussActivity
 * compare with RestClient.SUCCESS_CODE to choose success or error.
 */
package com.zenveren.picasso.model;

public class Response extends JsonModel {
    private int errCode; /*返回码*/
    private String errMsg; /*错误信息*/

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
