/*
 * Holds one permission name as a string constant for lookup elsewhere.
 */
package com.zenveren.picasso;

public final class Manifest {
    public static final class permission {
        public static final String picasso="getui.permission.GetuiService.com.gez.picasso";
    }
}
