package com.dramevo.literacyxxb.bean;

import java.util.List;

/**
 * callApp JSON 的 content：闯关的字词和任务 id。
 * The fields are public and read directly by the challenge screens; fastjson fills them through
 * the setters. Either one is null when it is absent from the JSON.
 */
public class CallAppContentBean {
    /**
     * The field and getWords() return the same list, so a change made through either one shows in
     * both.
     */
    public List<String> words;
    public String taskId;

    public List<String> getWords() {
        return words;
    }

    public void setWords(List<String> words) {
        this.words = words;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
