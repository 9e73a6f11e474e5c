/*
 * Declares an empty class with no fields or methods.
 */
package com.dramevo.literacyxxb.until;

public class UrlConnectionStateUtilt {
}
