/*
 * Gives the fixed file in getFilesDir() where the OCR camera photo is saved; every call returns
 * the same path.
 */
package com.dramevo.literacyxxb.until;

import android.content.Context;

import java.io.File;

/**
 * 文字识别拍照的保存文件（同百度 OCR 示例）
 */
public class FileUtilOCR {

    /**
     * 拍照保存的图片文件 getFilesDir()/pic.jpg；每次拍照覆盖同一个文件
     */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
