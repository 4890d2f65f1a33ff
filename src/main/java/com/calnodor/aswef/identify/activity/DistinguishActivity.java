/*
 * Screen that shows recognised text in an editable field and lets the user copy or share it. The
 * text arrives in the intent under "paramsContent". When that is empty and a picture path is given
 * under "PicturePath", the picture is first run through OcrRecognizer general recognition behind a
 * loading dialog, followed by the result or an error toast. showContent sets up the touch, share
 * and banner handling only once there is text. Every view lookup goes through findViewCached,
 * which memoises findViewById by id.
 */
package com.calnodor.aswef.identify.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.calnodor.aswef.identify.App;
import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.ViewIds;
import com.calnodor.aswef.identify.base.BaseActivity;
import com.calnodor.aswef.identify.util.ocr.OcrRecognizer;
import com.calnodor.aswef.identify.util.ocr.RecognizeCallback;
import com.calnodor.aswef.identify.utils.FileUtils;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class DistinguishActivity extends BaseActivity {
  public static final Starter starter = new Starter();

  /**
   * Lazily created map from a view id to the view found for it, filled by findViewCached.
   */
  private HashMap viewCache;

  /**
   * Tells whether the field's text is taller than its visible area. The visible height is the view
   * height minus the top and bottom compound padding, and scrollRange is how far the layout height
   * exceeds it. Example: layout 800, view 500 and paddings 20 and 20 give 460 visible and a range
   * of 340, so any scrollY returns true. A layout of 300 gives a range of -160, so scrollY 0
   * returns false.
   */
  private final boolean isTextOverflowing() {
    int scrollY = this.findViewCached(ViewIds.et_distinguish).getScrollY();
    int layoutHeight = ((EditText) this.findViewCached(ViewIds.et_distinguish)).getLayout().getHeight();
    int boundsHeight = this.findViewCached(ViewIds.et_distinguish).getHeight();
    boundsHeight -= ((EditText) this.findViewCached(ViewIds.et_distinguish)).getCompoundPaddingTop();
    int canvasHeight = boundsHeight - ((EditText) this.findViewCached(ViewIds.et_distinguish)).getCompoundPaddingBottom();
    int scrollRange = layoutHeight - canvasHeight;
    return scrollRange != 0 && (scrollY > 0 || scrollY < scrollRange - 1);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_distinguish;
  }

  @Override
  @SuppressLint({"ClickableViewAccessibility"})
  protected void initViews() {
    ((QMUITopBarLayout) this.findViewCached(ViewIds.topbar)).setTitle("识别结果");
    ((QMUITopBarLayout) this.findViewCached(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        DistinguishActivity.this.finish();
      }
    });
    ((QMUITopBarLayout) this.findViewCached(ViewIds.topbar)).addRightTextButton("复制", R.id.top_bar_right_text).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        EditText editText = (EditText) DistinguishActivity.this.findViewCached(ViewIds.et_distinguish);
        String text = editText.getText().toString();
        if (text.length() == 0) {
          Toast.makeText(DistinguishActivity.this, "无内容可复制！", Toast.LENGTH_SHORT).show();
        } else {
          App.getContext().copyToClipboard(text);
        }
      }
    });
    String content = this.getIntent().getStringExtra("paramsContent");
    String picturePath = this.getIntent().getStringExtra("PicturePath");
    // Recognition runs only when no text was passed and a picture path exists. With neither,
    // showContent(null) below reports that nothing was recognised.
    if ((content == null || content.length() == 0) && picturePath != null) {
      // A picture handed over under "PicturePath" is recognised (general mode) before it is shown.
      this.showLoadingDialog("正在识别...");
      // Both callbacks close the dialog before reporting, so it does not stay open once
      // recognition answers.
      OcrRecognizer.recognizeGeneral(this, picturePath, new RecognizeCallback() {
        @Override
        public void onError(String msg) {
          DistinguishActivity.this.dismissLoadingDialog();
          Toast.makeText(DistinguishActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String result) {
          DistinguishActivity.this.dismissLoadingDialog();
          DistinguishActivity.this.showContent(result);
        }
      });
    } else {
      this.showContent(content);
    }
  }

  private void showContent(String content) {
    // On empty text only the toast appears, and the touch, share and banner setup below is
    // skipped.
    if (content == null || content.length() == 0) {
      Toast.makeText(this, "未识别到内容！", Toast.LENGTH_SHORT).show();
    } else {
      ((EditText) this.findViewCached(ViewIds.et_distinguish)).setText(content);
      this.findViewCached(ViewIds.et_distinguish).setOnTouchListener(new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
          if (DistinguishActivity.this.isTextOverflowing()) {
            // While the text can scroll, stop the parent from taking over the gesture. The parent
            // gets it back on ACTION_UP.
            DistinguishActivity.this.findViewCached(ViewIds.et_distinguish).getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
              DistinguishActivity.this.findViewCached(ViewIds.et_distinguish).getParent().requestDisallowInterceptTouchEvent(false);
            }
          }

          // Returning false lets the EditText still handle the touch itself, so scrolling and
          // cursor placement keep working.
          return false;
        }
      });
      this.findViewCached(ViewIds.ib_noop).setOnClickListener(NoOpClickListener.instance);
      this.findViewCached(ViewIds.ib_share).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          EditText editText = (EditText) DistinguishActivity.this.findViewCached(ViewIds.et_distinguish);
          String text = editText.getText().toString();
          if (text.length() == 0) {
            Toast.makeText(DistinguishActivity.this, "无内容可分享！", Toast.LENGTH_SHORT).show();
          } else {
            FileUtils.shareText(DistinguishActivity.this, text);
          }
        }
      });
      loadBannerAd((FrameLayout) this.findViewCached(ViewIds.banner_container));
    }
  }

  /**
   * Looks up a view once and then serves it from viewCache. A view that findViewById cannot find
   * is stored as null and is looked up again on the next call.
   */
  public View findViewCached(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View) this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  public static final class Starter {
    private Starter() {
    }

    public final void start(Context context, String content) {
      // A null context starts nothing. The content goes in as "paramsContent" with no picture
      // path, so activities started this way never take the recognition path.
      if (context != null) {
        AnkoInternals.internalStartActivity(context, DistinguishActivity.class, new Pair[]{TuplesKt.to("paramsContent", content)});
      }
    }
  }
}
