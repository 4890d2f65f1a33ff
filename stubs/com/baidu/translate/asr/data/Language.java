// Stand-in for the Baidu speech-translation SDK's Language enum (a() is the language code).
package com.baidu.translate.asr.data;

public enum Language {
    Chinese("zh"),
    English("en");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    public String getAbbreviation() {
        return code;
    }
}
