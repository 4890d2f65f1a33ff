/*
 * Shared click listener that ignores every click; DistinguishActivity assigns it to its ib_noop
 * view.
 */
package com.calnodor.aswef.identify.activity;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
  public static final NoOpClickListener instance = new NoOpClickListener();

  @Override
  public final void onClick(View view) {
  }
}
