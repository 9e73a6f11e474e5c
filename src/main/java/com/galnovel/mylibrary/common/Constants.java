package com.galnovel.mylibrary.common;

/**
 * 应用配置：接口地址、七牛、H5 站点和各平台的 id / key。
 * All addresses point at this machine (the server on port 8360). The ids and keys are
 * placeholders only; none of them passes a vendor's licence check.
 */
public class Constants {

    // 接口地址，Retrofit 的 baseUrl，必须以 / 结尾
    public static final String BASE_URL = "http://localhost:8360/api/";

    // H5 站点地址。MainActivity 从 open/dict 的 h5Url 取到后会替换它，所以不是 final
    public static String H5_URL2 = "http://localhost:8360/h5/";
    // H5 首页地址，MainActivity 随 H5_URL2 一起重新赋值
    public static String H5_URL = H5_URL2 + "?systemsType=ANDROID";

    // 七牛资源地址，存储 key 直接拼在后面
    public static final String QI_NIU = "http://localhost:8360/qiniu/";

    // 引导图地址，R.array.guideimg 的每一项拼在后面
    public static final String GUIDE_URL = "http://localhost:8360/guide/";

    // 微信开放平台 AppID（占位）
    public static final String APP_ID = "wx_app_id_placeholder";
    // 微信小程序原始 id（占位）
    public static final String WEB_ID = "gh_web_id_placeholder";

    // 百度 OCR 的 API Key / Secret Key（占位）
    public static final String bai_key = "baidu_ocr_key_placeholder";
    /**
     * A static final String literal is inlined into the classes that read it, so a new value needs
     * those classes recompiled as well.
     */
    public static final String bai_secret = "baidu_ocr_secret_placeholder";

    // 驰声测评引擎的 appKey / secretKey（占位）
    public static final String ce_key = "chivox_app_key_placeholder";
    public static final String ce_secret = "chivox_secret_key_placeholder";
}
