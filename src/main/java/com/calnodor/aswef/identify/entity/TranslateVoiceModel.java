/*
 * One row of the voice translation list: the source content, its translation, and a viewType that
 * TranslateVoiceAdapter uses as the layout resource id for the row.
 */
package com.calnodor.aswef.identify.entity;

public class TranslateVoiceModel {

    private String content;
    private String translation;
    private int viewType;

    /**
     * viewType must be a valid layout resource, because the adapter inflates it directly.
     */
    public TranslateVoiceModel(int viewType) {
        this.viewType = viewType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
