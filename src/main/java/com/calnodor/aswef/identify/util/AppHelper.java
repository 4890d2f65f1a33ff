/*
 * Builds fresh language and voice lists on every call, so callers may change what they get without
 * affecting later calls.
 */
package com.calnodor.aswef.identify.util;

import com.calnodor.aswef.identify.entity.LanguageModel;
import com.calnodor.aswef.identify.entity.TranslateVoiceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed lists for the language pickers and the voice translation screen.
 */
public class AppHelper {

    /**
     * Source languages, "auto" first. The order never changes: callers index a second call with the
     * position picked from the first.
     */
    public static List<LanguageModel> getFromLanguages() {
        List<LanguageModel> list = new ArrayList<>();
        // Putting auto at index 0 shifts every other language by one: position p in the from list
        // is position p - 1 in the to list. For example, English is at 2 here and at 1 there.
        list.add(new LanguageModel("自动检测", "auto"));
        list.addAll(getToLanguages());
        return list;
    }

    /**
     * Target languages, in a fixed order.
     */
    public static List<LanguageModel> getToLanguages() {
        List<LanguageModel> list = new ArrayList<>();
        list.add(new LanguageModel("中文", "zh"));
        list.add(new LanguageModel("英语", "en"));
        list.add(new LanguageModel("日语", "jp"));
        list.add(new LanguageModel("韩语", "kor"));
        list.add(new LanguageModel("法语", "fra"));
        list.add(new LanguageModel("西班牙语", "spa"));
        list.add(new LanguageModel("俄语", "ru"));
        return list;
    }

    /**
     * A new empty list; the voice translation screen adds its rows to it.
     */
    public static List<TranslateVoiceModel> getTranslateVoiceModels() {
        // Always empty; nothing is preloaded.
        return new ArrayList<>();
    }
}
