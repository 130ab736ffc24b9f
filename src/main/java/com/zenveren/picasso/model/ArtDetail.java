/*
 * Server reply for one artwork, adding the artwork and its comments to Response's error code and
 * message; the comment list starts out empty.
 */
package com.zenveren.picasso.model;

import java.util.ArrayList;

public class ArtDetail extends Response {
    private Art art; /*作品*/
    private ArrayList<Comment> comment = new ArrayList<Comment>(); /*评论*/

    public Art getArt() {
        return art;
    }

    public ArrayList<Comment> getComment() {
        return comment;
    }
}
