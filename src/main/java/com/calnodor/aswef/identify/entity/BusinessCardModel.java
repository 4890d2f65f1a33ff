/*
 * Holds a business-card recognition result, in which every field of words_result is a list of
 * strings, and turns it into display text. showContent walks the fields in a fixed order; append
 * writes each non-empty list as its Chinese label, then the values joined by a full-width comma,
 * one line per field.
 */
package com.calnodor.aswef.identify.entity;

import java.util.List;

public class BusinessCardModel {

    private WordsResultModel words_result;

    public WordsResultModel getWords_result() {
        return words_result;
    }

    public void setWords_result(WordsResultModel words_result) {
        this.words_result = words_result;
    }

    /**
     * With NAME ["A"] and TEL ["1", "2"] and all else null, the result is "姓名：A\n电话：1，2\n"; a null
     * words_result throws on the first line.
     */
    public String showContent() {
        StringBuilder builder = new StringBuilder();
        append(getWords_result().getNAME(), "姓名：", builder);
        append(getWords_result().getTITLE(), "职位：", builder);
        append(getWords_result().getCOMPANY(), "公司：", builder);
        append(getWords_result().getMOBILE(), "手机：", builder);
        append(getWords_result().getTEL(), "电话：", builder);
        append(getWords_result().getEMAIL(), "邮箱：", builder);
        append(getWords_result().getADDR(), "地址：", builder);
        append(getWords_result().getPC(), "邮编：", builder);
        append(getWords_result().getURL(), "网址：", builder);
        append(getWords_result().getFAX(), "传真：", builder);
        return builder.toString();
    }

    private void append(List<String> list, String name, StringBuilder builder) {
        // A null or empty list adds nothing, not even its label.
        if (list != null && list.size() > 0) {
            builder.append(name);
            for (int i = 0; i < list.size(); i++) {
                builder.append(list.get(i));
                // The separator goes between values only, never after the last one.
                if (i != list.size() - 1) {
                    builder.append("，");
                }
            }
            builder.append("\n");
        }
    }

    /**
     * One list per card field, because a card can hold several values for a field, such as two
     * phone numbers.
     */
    public static class WordsResultModel {
        private List<String> COMPANY;

        private List<String> ADDR;

        private List<String> EMAIL;

        private List<String> FAX;

        private List<String> NAME;

        private List<String> PC; //邮编

        private List<String> TEL;

        private List<String> TITLE;//职位

        private List<String> URL;

        private List<String> MOBILE;


        public List<String> getADDR() {
            return ADDR;
        }

        public void setADDR(List<String> ADDR) {
            this.ADDR = ADDR;
        }

        public List<String> getCOMPANY() {
            return COMPANY;
        }

        public void setCOMPANY(List<String> COMPANY) {
            this.COMPANY = COMPANY;
        }

        public List<String> getEMAIL() {
            return EMAIL;
        }

        public void setEMAIL(List<String> EMAIL) {
            this.EMAIL = EMAIL;
        }

        public List<String> getFAX() {
            return FAX;
        }

        public void setFAX(List<String> FAX) {
            this.FAX = FAX;
        }

        public List<String> getNAME() {
            return NAME;
        }

        public void setNAME(List<String> NAME) {
            this.NAME = NAME;
        }

        public List<String> getPC() {
            return PC;
        }

        public void setPC(List<String> PC) {
            this.PC = PC;
        }

        public List<String> getTEL() {
            return TEL;
        }

        public void setTEL(List<String> TEL) {
            this.TEL = TEL;
        }

        public List<String> getTITLE() {
            return TITLE;
        }

        public void setTITLE(List<String> TITLE) {
            this.TITLE = TITLE;
        }

        public List<String> getURL() {
            return URL;
        }

        public void setURL(List<String> URL) {
            this.URL = URL;
        }

        public List<String> getMOBILE() {
            return MOBILE;
        }

        public void setMOBILE(List<String> MOBILE) {
            this.MOBILE = MOBILE;
        }
    }
}
