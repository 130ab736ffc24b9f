/*
 * Reply to an upload, adding the stored file path, width and height to Response's error fields;
 * none of them has a setter.
 */
package com.zenveren.picasso.model;

public class Upld extends Response {
    private String path; /*文件路径*/
    private int width; /*宽度*/
    private int height; /*高度*/

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
