package com.calnodor.aswef.identify.activity;

import android.content.Context;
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

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * Camera screen. A TYPE extra of 0 returns the picture path to the caller; any other value opens
 * the picture translation screen with the chosen languages.
 */
public final class PhotographActivity extends BaseActivity {

	private HashMap viewCache;
	private CameraHelper camera;
	/**
	 * "auto" means the source language is detected; the swap button does nothing while it is set.
	 */
	private String fromLanguage = "auto";
	private String toLanguage = "en";

	/**
	 * Static accessors let the anonymous listeners read and write the private fields.
	 */
	public static final CameraHelper access$getCamera$p(PhotographActivity activity) {
		return activity.camera;
	}

	public static final String access$getFromLanguage$p(PhotographActivity activity) {
		return activity.fromLanguage;
	}

	public static final String access$getToLanguage$p(PhotographActivity activity) {
		return activity.toLanguage;
	}

	public static final Context access$getContext$p(PhotographActivity activity) {
		Context context = activity.context;
		return context;
	}

	public static final void access$setFromLanguage$p(PhotographActivity activity, String s) {
		activity.fromLanguage = s;
	}

	public static final void access$setToLanguage$p(PhotographActivity activity, String s) {
		activity.toLanguage = s;
	}

	/**
	 * Bound only when TYPE is non-zero; until a language is picked, the codes keep their defaults
	 * of "auto" and "en".
	 */
	private final void bindLanguagePickers() {
		((QMUIAlphaTextView)this.findCachedView(ViewIds.qtv_language1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				new LanguageDialog(PhotographActivity.this).addItems(AppHelper.getFromLanguages(), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						// which is an index into a second call of getFromLanguages, so that list
						// must keep the same order as the one shown in the dialog.
						LanguageModel lm = AppHelper.getFromLanguages().get(which);
						PhotographActivity.access$setFromLanguage$p(PhotographActivity.this, lm.getCode());
						QMUIAlphaTextView languageView = (QMUIAlphaTextView)PhotographActivity.this.findCachedView(ViewIds.qtv_language1);
						Intrinsics.checkNotNullExpressionValue(languageView, "qtv_language1");
						languageView.setText(lm.getTitle());
					}
				}).show();
			}
		});
		((QMUIAlphaTextView)this.findCachedView(ViewIds.qtv_language2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				new LanguageDialog(PhotographActivity.this).addItems(AppHelper.getToLanguages(), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						// Same rule as the source picker: the index must match the order of
						// getToLanguages.
						LanguageModel lm = AppHelper.getToLanguages().get(which);
						PhotographActivity.access$setToLanguage$p(PhotographActivity.this, lm.getCode());
						QMUIAlphaTextView languageView = (QMUIAlphaTextView)PhotographActivity.this.findCachedView(ViewIds.qtv_language2);
						Intrinsics.checkNotNullExpressionValue(languageView, "qtv_language2");
						languageView.setText(lm.getTitle());
					}
				}).show();
			}
		});
		// Swaps source and target language, unless the source is detected automatically.
		((QMUIAlphaImageButton)this.findCachedView(ViewIds.qib_swap)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if (Intrinsics.areEqual(PhotographActivity.access$getFromLanguage$p(PhotographActivity.this), "auto")) {
					return;
				}
				// The old source code and label are kept before the first view is overwritten,
				// since both are needed for the target side.
				String oldFrom = PhotographActivity.access$getFromLanguage$p(PhotographActivity.this);
				QMUIAlphaTextView languageView = (QMUIAlphaTextView)PhotographActivity.this.findCachedView(ViewIds.qtv_language1);
				Intrinsics.checkNotNullExpressionValue(languageView, "qtv_language1");
				String oldFromTitle = languageView.getText().toString();
				TextView fromView = (QMUIAlphaTextView)PhotographActivity.this.findCachedView(ViewIds.qtv_language1);
				Intrinsics.checkNotNullExpressionValue(fromView, "qtv_language1");
				languageView = (QMUIAlphaTextView)PhotographActivity.this.findCachedView(ViewIds.qtv_language2);
				Intrinsics.checkNotNullExpressionValue(languageView, "qtv_language2");
				fromView.setText(languageView.getText());
				QMUIAlphaTextView toView = (QMUIAlphaTextView)PhotographActivity.this.findCachedView(ViewIds.qtv_language2);
				Intrinsics.checkNotNullExpressionValue(toView, "qtv_language2");
				toView.setText(oldFromTitle);
				// toLanguage is read before it is replaced, and oldFrom was saved earlier, so the
				// two codes swap without loss.
				PhotographActivity.access$setFromLanguage$p(PhotographActivity.this, PhotographActivity.access$getToLanguage$p(PhotographActivity.this));
				PhotographActivity.access$setToLanguage$p(PhotographActivity.this, oldFrom);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_photograph;
	}

	@Override
	protected void initViews() {
		int type = this.getIntent().getIntExtra("TYPE", 0);
		int hidden = 1;
		RelativeLayout relativeLayout = (RelativeLayout)this.findCachedView(ViewIds.rl_photograph);
		Intrinsics.checkNotNullExpressionValue(relativeLayout, "rl_photograph");
		// hidden stays 1 only for type 0, so rl_photograph is GONE (8) for type 0 and VISIBLE (0)
		// otherwise.
		hidden = type == 0 ? hidden : 0;
		relativeLayout.setVisibility(hidden != 0 ? 8 : 0);
		TextureView textureView = (TextureView)this.findCachedView(ViewIds.texture_view);
		Intrinsics.checkNotNullExpressionValue(textureView, "texture_view");
		this.camera = new CameraHelper(this, textureView);
		this.camera.start();
		CameraHelper cameraHelper = this.camera;
		if (cameraHelper != null) {
			cameraHelper.setPictureListener(new CameraHelper.PictureListener() {
				@Override
				public void onPictureTaken(String picturePath) {
					Intrinsics.checkNotNullParameter(picturePath, "picturePath");
					if (type == 0) {
						Intent intent = new Intent();
						intent.putExtra("picturePath", picturePath);
						// -1 is RESULT_OK; the caller reads the path from the "picturePath" extra.
						PhotographActivity.this.setResult(-1, intent);
					} else {
						TranslatePictureActivity.Companion.start2(PhotographActivity.access$getContext$p(PhotographActivity.this), picturePath, PhotographActivity.access$getFromLanguage$p(PhotographActivity.this), PhotographActivity.access$getToLanguage$p(PhotographActivity.this));
					}
					// Runs in both branches, so this screen closes after a single picture.
					PhotographActivity.this.finish();
				}
			});
		}
		((QMUIAlphaImageButton)this.findCachedView(ViewIds.qib_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				PhotographActivity.this.finish();
			}
		});
		((QMUIAlphaImageButton)this.findCachedView(ViewIds.qib_flash)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				ImageButton imageButton = (QMUIAlphaImageButton)PhotographActivity.this.findCachedView(ViewIds.qib_flash);
				Intrinsics.checkNotNullExpressionValue(imageButton, "qib_flash");
				imageButton = (QMUIAlphaImageButton)PhotographActivity.this.findCachedView(ViewIds.qib_flash);
				Intrinsics.checkNotNullExpressionValue(imageButton, "qib_flash");
				// The selected state is the flash toggle; the icon and the camera flash both
				// follow it.
				imageButton.setSelected(!imageButton.isSelected());
				imageButton = (QMUIAlphaImageButton)PhotographActivity.this.findCachedView(ViewIds.qib_flash);
				Intrinsics.checkNotNullExpressionValue(imageButton, "qib_flash");
				if (imageButton.isSelected()) {
					((QMUIAlphaImageButton)PhotographActivity.this.findCachedView(ViewIds.qib_flash)).setImageResource(R.mipmap.ic_photograph_flash_t);
					CameraHelper cameraHelper = PhotographActivity.access$getCamera$p(PhotographActivity.this);
					if (cameraHelper != null) {
						cameraHelper.setFlashEnabled(true);
					}
				} else {
					((QMUIAlphaImageButton)PhotographActivity.this.findCachedView(ViewIds.qib_flash)).setImageResource(R.mipmap.ic_photograph_flash_f);
					CameraHelper cameraHelper = PhotographActivity.access$getCamera$p(PhotographActivity.this);
					if (cameraHelper != null) {
						cameraHelper.setFlashEnabled(false);
					}
				}
			}
		});
		((QMUIAlphaImageButton)this.findCachedView(ViewIds.qib_take_photo)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				CameraHelper cameraHelper = PhotographActivity.access$getCamera$p(PhotographActivity.this);
				if (cameraHelper != null) {
					cameraHelper.takePicture();
				}
			}
		});
		// Language pickers exist only in translate mode.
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
		this.camera = null;
	}
}
