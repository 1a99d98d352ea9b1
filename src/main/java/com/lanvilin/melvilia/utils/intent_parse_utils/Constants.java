/*
 * String keys and scheme prefixes shared by this package's intent-parsing utilities.
 */
package com.lanvilin.melvilia.utils.intent_parse_utils;

public class Constants {
    public static final String HTTP_SCHEME = "http://";
    public static final String HTTPS_SCHEME = "https://";
    public static final String KNOWN_SCHEME= "lanvilin://";
    public static final String URL = "url";
    public static final String TITLE = "TITLE";
}
