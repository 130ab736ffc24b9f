/*
 * Pair of a code and its display name, set only by the constructor and read-only afterwards.
 */
package com.zenveren.picasso.model;

public class Code {
    private String code; /*代码*/
    private String val; /*名称*/

    public Code(String code, String val) {
        this.code = code;
        this.val = val;
    }

    public String getCode() {
        return code;
    }

    public String getVal() {
        return val;
    }
}
