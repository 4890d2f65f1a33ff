/*
 * Carries the picker's outcome back to the caller: the request code it was launched with, the
 * chosen items, and isPicker, which turns true only when addData stores a selection.
 */
package com.calnodor.aswef.identify.entity;

import java.util.ArrayList;

public class PickerMediaResutl {

    private final int requestCode;
    private boolean isPicker = false;
    private final ArrayList<MediaModel> resultData = new ArrayList<>();

    public PickerMediaResutl(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void addData(ArrayList<MediaModel> data) {
        isPicker = true;
        // Replaces any earlier items rather than adding to them.
        resultData.clear();
        resultData.addAll(data);
    }

    public boolean isPicker() {
        return isPicker;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }
}
