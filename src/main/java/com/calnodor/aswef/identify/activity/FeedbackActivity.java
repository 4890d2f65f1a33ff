/*
 * Feedback screen with a back button and a submit button. Submitting shows a thank-you toast and
 * closes the screen without reading any input, and a banner ad is loaded into the layout's banner
 * container.
 */
package com.calnodor.aswef.identify.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.ViewIds;
import com.calnodor.aswef.identify.base.BaseActivity;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
  private HashMap viewCache;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_feedback;
  }

  @Override
  protected void initViews() {
    this.findViewCached(ViewIds.iv_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        FeedbackActivity.this.finish();
      }
    });
    this.findViewCached(ViewIds.tv_submit).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵建议~", Toast.LENGTH_LONG).show();
        FeedbackActivity.this.finish();
      }
    });
    loadBannerAd((FrameLayout)this.findViewCached(ViewIds.banner_container));
  }

  /**
   * Works the same way as DistinguishActivity's lookup: the first call for an id uses findViewById
   * and later calls read viewCache. A missing view is searched for again each time.
   */
  public View findViewCached(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }
}
