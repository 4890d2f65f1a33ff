/*
 * Runs a camera preview screen in one of two modes picked by the "TYPE" intent extra. In mode 0
 * the captured picture path goes back to the caller as the activity result; in any other mode a
 * language bar is shown and the photo is handed to TranslatePictureActivity with the chosen source
 * and target codes. initViews creates and starts a CameraHelper on the texture view and wires the
 * back, flash and shutter buttons, while onDestroy releases the camera. The language codes live in
 * fromLanguage and toLanguage, changed by the two picker dialogs and the swap button.
 */
package com.calnodor.aswef.identify.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.ViewIds;
import com.calnodor.aswef.identify.base.BaseActivity;
import com.calnodor.aswef.identify.entity.LanguageModel;
import com.calnodor.aswef.identify.util.AppHelper;
import com.calnodor.aswef.identify.util.CameraHelper;
import com.calnodor.aswef.identify.view.LanguageDialog;

import java.util.HashMap;

public final class PhotographActivity extends BaseActivity {

	private HashMap viewCache;
	/**
	 * Created and started in initViews, released and cleared in onDestroy; every later use checks
	 * it for null.
	 */
	private CameraHelper camera;
	/**
	 * Codes passed on to TranslatePictureActivity; each picker sets one of them together with its
	 * label, and the swap button exchanges both pairs.
	 */
	private String fromLanguage = "auto";
	private String toLanguage = "en";

	private final void bindLanguagePickers() {
		this.findCachedView(ViewIds.qtv_language1).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				new LanguageDialog(PhotographActivity.this).addItems(AppHelper.getFromLanguages(), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						// The index which is looked up in a new getFromLanguages() result, so this
						// relies on that list keeping the same order as the one shown in the
						// dialog.
						LanguageModel language = AppHelper.getFromLanguages().get(which);
						PhotographActivity.this.fromLanguage = language.getCode();
						QMUIAlphaTextView languageView = (QMUIAlphaTextView)PhotographActivity.this.findCachedView(ViewIds.qtv_language1);
						languageView.setText(language.getTitle());
					}
				}).show();
			}
		});
		this.findCachedView(ViewIds.qtv_language2).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				new LanguageDialog(PhotographActivity.this).addItems(AppHelper.getToLanguages(), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						// Same index lookup as the source picker, against a new getToLanguages()
						// result.
						LanguageModel language = AppHelper.getToLanguages().get(which);
						PhotographActivity.this.toLanguage = language.getCode();
						QMUIAlphaTextView languageView = (QMUIAlphaTextView)PhotographActivity.this.findCachedView(ViewIds.qtv_language2);
						languageView.setText(language.getTitle());
					}
				}).show();
			}
		});
		// Swaps source and target language, unless the source is detected automatically.
		this.findCachedView(ViewIds.qib_swap).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if ("auto".equals(PhotographActivity.this.fromLanguage)) {
					return;
				}
				// The old source code and label are saved before the first view is overwritten;
				// for example from X to "en" becomes from "en" to X, with the labels exchanged the
				// same way.
				String oldFrom = PhotographActivity.this.fromLanguage;
				QMUIAlphaTextView languageView = (QMUIAlphaTextView)PhotographActivity.this.findCachedView(ViewIds.qtv_language1);
				String oldFromTitle = languageView.getText().toString();
				TextView fromView = (QMUIAlphaTextView)PhotographActivity.this.findCachedView(ViewIds.qtv_language1);
				languageView = (QMUIAlphaTextView)PhotographActivity.this.findCachedView(ViewIds.qtv_language2);
				fromView.setText(languageView.getText());
				QMUIAlphaTextView toView = (QMUIAlphaTextView)PhotographActivity.this.findCachedView(ViewIds.qtv_language2);
				toView.setText(oldFromTitle);
				PhotographActivity.this.fromLanguage = PhotographActivity.this.toLanguage;
				PhotographActivity.this.toLanguage = oldFrom;
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_photograph;
	}

	@Override
	protected void initViews() {
		// A missing TYPE extra counts as 0, the mode that returns the photo to the caller instead
		// of translating it.
		int type = this.getIntent().getIntExtra("TYPE", 0);
		RelativeLayout relativeLayout = (RelativeLayout)this.findCachedView(ViewIds.rl_photograph);
		// rl_photograph is GONE for type 0 and VISIBLE otherwise.
		relativeLayout.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
		TextureView textureView = (TextureView)this.findCachedView(ViewIds.texture_view);
		this.camera = new CameraHelper(this, textureView);
		this.camera.start();
		CameraHelper cameraHelper = this.camera;
		if (cameraHelper != null) {
			cameraHelper.setPictureListener(new CameraHelper.PictureListener() {
				@Override
				public void onPictureTaken(String picturePath) {
					// type is read once in initViews and captured here, so the mode cannot change
					// while the screen is open.
					if (type == 0) {
						Intent intent = new Intent();
						intent.putExtra("picturePath", picturePath);
						// The caller reads the path from the "picturePath" extra.
						PhotographActivity.this.setResult(RESULT_OK, intent);
					} else {
						TranslatePictureActivity.Companion.start2(PhotographActivity.this.context, picturePath, PhotographActivity.this.fromLanguage, PhotographActivity.this.toLanguage);
					}
					// The activity closes in both branches once a picture is taken, after setting
					// the result or starting the translate screen.
					PhotographActivity.this.finish();
				}
			});
		}
		this.findCachedView(ViewIds.qib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				PhotographActivity.this.finish();
			}
		});
		this.findCachedView(ViewIds.qib_flash).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				ImageButton imageButton = (QMUIAlphaImageButton)PhotographActivity.this.findCachedView(ViewIds.qib_flash);
				// The selected state is flipped first; the icon and the flash setting then follow
				// the new state.
				imageButton.setSelected(!imageButton.isSelected());
				if (imageButton.isSelected()) {
					((QMUIAlphaImageButton)PhotographActivity.this.findCachedView(ViewIds.qib_flash)).setImageResource(R.mipmap.ic_photograph_flash_t);
					CameraHelper cameraHelper = PhotographActivity.this.camera;
					if (cameraHelper != null) {
						cameraHelper.setFlashEnabled(true);
					}
				} else {
					((QMUIAlphaImageButton)PhotographActivity.this.findCachedView(ViewIds.qib_flash)).setImageResource(R.mipmap.ic_photograph_flash_f);
					CameraHelper cameraHelper = PhotographActivity.this.camera;
					if (cameraHelper != null) {
						cameraHelper.setFlashEnabled(false);
					}
				}
			}
		});
		this.findCachedView(ViewIds.qib_take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				CameraHelper cameraHelper = PhotographActivity.this.camera;
				if (cameraHelper != null) {
					cameraHelper.takePicture();
				}
			}
		});
		// Language pickers are bound only in the mode where their bar is visible; the banner below
		// is loaded in both modes.
		if (type != 0) {
			this.bindLanguagePickers();
		}
		this.loadBannerAd((FrameLayout)this.findCachedView(ViewIds.banner_container));
	}

	// Looks up a view by id and caches the result.
	public View findCachedView(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}
		View view = (View)this.viewCache.get(id);
		// A stored null also counts as a miss, so a missing view id is looked up again on every
		// call.
		if (view == null) {
			View foundView = this.findViewById(id);
			this.viewCache.put(id, foundView);
			return foundView;
		}
		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CameraHelper cameraHelper = this.camera;
		if (cameraHelper != null) {
			cameraHelper.release();
		}
		// Clearing the field makes any later click or picture callback skip the camera through its
		// null checks.
		this.camera = null;
	}
}
