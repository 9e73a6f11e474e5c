/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.dramevo.literacyxxb.webview;

public class CeshiWebview {
}
