/*
 * The only state is one boolean in a private preferences file. showPrivacy reads it and shows a
 * non-cancelable AlertDialog if it is false, and the agree button sets it to true. The message is
 * a SpannableString with two tappable titles that open PrivacyActivity while the dialog stays
 * open.
 */
package com.calnodor.aswef.identify.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.activity.PrivacyActivity;

/**
 * The privacy consent dialog, shown at start until the user agrees once; the agreement is kept in
 * SharedPreferences.
 */
public class PrivacyDialog {

    /**
     * Renaming the file or the key makes every user see the dialog again, since the stored
     * agreement is no longer found.
     */
    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    /**
     * Shows the dialog unless the user has already agreed.
     *
     * @return true when the dialog was shown; the listener then reports the user's choice
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        TextView message = new TextView(activity);
        // 20 dp converted to pixels; at density 3 that is 60 px left and right and 30 px on top.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding / 2, padding, 0);
        message.setText(buildText(activity));
        // Without LinkMovementMethod the ClickableSpans would not respond to taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        new AlertDialog.Builder(activity)
                .setTitle("隐私政策与用户协议")
                .setView(message)
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    // apply writes in the background, but the flag is already set before the
                    // listener runs. Refusing saves nothing, so the dialog appears again on the
                    // next start.
                    prefs.edit().putBoolean(KEY_AGREED, true).apply();
                    listener.onPositiveClick();
                })
                .setNegativeButton("不同意", (dialog, which) -> listener.onNegativeClick())
                .show();
        return true;
    }

    private static CharSequence buildText(Context context) {
        String privacy = "《隐私政策》";
        String agreement = "《用户协议》";
        String text = "欢迎使用" + context.getString(R.string.app_name) + "！我们非常重视您的个人信息和隐私保护。"
                + "使用前请您仔细阅读" + privacy + "和" + agreement + "，了解我们如何收集、使用和保护您的信息。"
                + "点击“同意”即表示您已阅读并同意上述内容。";
        SpannableString span = new SpannableString(text);
        addLink(span, text, privacy, 0);
        addLink(span, text, agreement, 1);
        return span;
    }

    /**
     * Makes word a link to PrivacyActivity of the given type (0 privacy policy, 1 user agreement).
     */
    private static void addLink(SpannableString span, String text, String word, int type) {
        // word must occur in text. indexOf finds its first occurrence, and each title appears only
        // once.
        int start = text.indexOf(word);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Launched from the tapped view's context; the type values 0 and 1 come from
                // buildText.
                PrivacyActivity.launch(widget.getContext(), type);
            }
        }, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
