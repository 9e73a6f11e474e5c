/*
 * Distinct integer codes for a request and for taking or choosing a photo.
 */
package com.dramevo.literacyxxb.util;

public class ConstParams {
    public static final int REQ_1003 = 1003;
    public static final int TAKE_PHOTO = 1004, CHOOSE_PHOTO = 1005;
}
