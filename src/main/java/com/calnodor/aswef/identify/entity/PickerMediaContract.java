/*
 * Launches PickerMediaActivity for an ActivityResult launcher and turns its reply into a
 * PickerMediaResutl. createIntent stores the parameter's request code in the contract, and
 * parseResult stamps it on the result, so one contract instance must handle both calls. A result
 * counts as picked only when the activity returns RESULT_OK with a non-empty list.
 */
package com.calnodor.aswef.identify.entity;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.Nullable;

import com.calnodor.aswef.identify.activity.PickerMediaActivity;

import java.util.ArrayList;

public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResutl> {

    private int requestCode = PickerMediaParameter.DEFAULT_REQUEST_CODE;

    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        Intent intent = new Intent(context, PickerMediaActivity.class);
        if (input != null) {
            requestCode = input.getRequestCode();
            intent.putExtra(PickerMediaParameter.PICKER_MEDIA, input);
            // Preselected items travel in their own extra, because the parameter's parcel does not
            // carry pickerData.
            intent.putExtra(PickerMediaParameter.PICKER_MEDIA_DATA, input.getPickerData());
        }
        return intent;
    }

    @Override
    public PickerMediaResutl parseResult(int resultCode, @Nullable Intent intent) {
        PickerMediaResutl result = new PickerMediaResutl(requestCode);
        // Compares against the picker's own RESULT_OK of 1000, not Activity.RESULT_OK.
        if (resultCode == PickerMediaParameter.RESULT_OK && intent != null) {
            // The reply reuses the PICKER_MEDIA key for the list of MediaModel.
            ArrayList<MediaModel> modelArrayList = intent.getParcelableArrayListExtra(PickerMediaParameter.PICKER_MEDIA);
            if (modelArrayList != null && modelArrayList.size() > 0) {
                result.addData(modelArrayList);
            }
        }
        return result;
    }
}
