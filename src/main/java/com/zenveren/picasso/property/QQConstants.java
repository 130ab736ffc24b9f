/*
 * Holds the QQ app id as a compile-time constant string.
 */
package com.zenveren.picasso.property;

public final class QQConstants {
    public static final String APP_ID = "YOUR_QQ_APP_ID";
}
