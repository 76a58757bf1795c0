/*
 * Declares an empty public class with no fields, methods or supertype.
 */
package com.jd.jdsdk.wxapi;

public class WXEntryActivity {
}
