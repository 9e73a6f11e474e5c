package com.dramevo.literacyxxb.listener;

/**
 * H5 callApp 的动作回调：code 是动作编号，json 是原始参数
 */
public interface TSJSClickListener1 {
    /**
     * json arrives unparsed; the implementation decodes it according to code.
     */
    void onActon(int code, String json);
}
