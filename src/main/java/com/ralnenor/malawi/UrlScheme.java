/*
 * Holds the URL scheme as one static, reassignable string field.
 */
package com.ralnenor.malawi;

public abstract class UrlScheme {
    // URL scheme
    public static String scheme = "https";
}
