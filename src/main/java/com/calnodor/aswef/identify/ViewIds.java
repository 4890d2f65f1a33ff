/*
 * Gathers the layout view ids that screens pass to findViewById into one class, so code can refer
 * to ViewIds constants instead of R.id. Each field is copied from R.id once, when the class is
 * first loaded, and never changes afterwards. The class is final and holds nothing but these ints.
 */
package com.calnodor.aswef.identify;

/**
 * View ids looked up with findViewById; each constant equals R.id of the same name.
 */
public final class ViewIds {
    public static final int ad_frame = R.id.ad_frame;
    /**
     * bannerContainer and banner_container are two separate ids, each copied from its own R.id
     * entry. Using the wrong spelling looks up a different view, and findViewById returns null
     * when the layout has no view with that id.
     */
    public static final int bannerContainer = R.id.bannerContainer;
    public static final int banner_container = R.id.banner_container;
    public static final int btnPicture = R.id.btnPicture;
    public static final int btnRecord = R.id.btnRecord;
    public static final int btnVoice = R.id.btnVoice;
    public static final int btn_back = R.id.btn_back;
    public static final int btn_record = R.id.btn_record;
    public static final int camera_focus_view = R.id.camera_focus_view;
    public static final int edToText = R.id.edToText;
    public static final int empty_view = R.id.empty_view;
    public static final int et_distinguish = R.id.et_distinguish;
    public static final int fl_camera = R.id.fl_camera;
    public static final int fl_container = R.id.fl_container;
    public static final int ib_noop = R.id.ib_noop;
    public static final int ib_share = R.id.ib_share;
    public static final int iv_back = R.id.iv_back;
    public static final int iv_record = R.id.iv_record;
    public static final int iv_show = R.id.iv_show;
    /**
     * length is an ordinary view id here, an int like the others, not the size of anything.
     */
    public static final int length = R.id.length;
    public static final int pager = R.id.pager;
    public static final int photo_view = R.id.photo_view;
    public static final int qib_back = R.id.qib_back;
    public static final int qib_close = R.id.qib_close;
    public static final int qib_export = R.id.qib_export;
    public static final int qib_flash = R.id.qib_flash;
    public static final int qib_photograph = R.id.qib_photograph;
    public static final int qib_swap = R.id.qib_swap;
    public static final int qib_switch_camera = R.id.qib_switch_camera;
    public static final int qib_take_photo = R.id.qib_take_photo;
    public static final int qtv_language1 = R.id.qtv_language1;
    public static final int qtv_language2 = R.id.qtv_language2;
    public static final int qtv_pick_picture = R.id.qtv_pick_picture;
    public static final int radio_group_translate_voice = R.id.radio_group_translate_voice;
    public static final int rb_translate_voice1 = R.id.rb_translate_voice1;
    public static final int rb_translate_voice2 = R.id.rb_translate_voice2;
    public static final int recyclerOcr = R.id.recyclerOcr;
    public static final int recycler_picker_media = R.id.recycler_picker_media;
    public static final int recycler_translate_voice = R.id.recycler_translate_voice;
    public static final int recycler_view = R.id.recycler_view;
    public static final int rl_photograph = R.id.rl_photograph;
    public static final int tab_segment = R.id.tab_segment;
    public static final int texture_view = R.id.texture_view;
    /**
     * topBar, top_bar and topbar are three different ids even though they differ only in spelling.
     * Each must match the id written in the layout being inflated, or the lookup returns null.
     */
    public static final int topBar = R.id.topBar;
    public static final int top_bar = R.id.top_bar;
    public static final int topbar = R.id.topbar;
    public static final int tvAlbum = R.id.tvAlbum;
    public static final int tvCamera = R.id.tvCamera;
    public static final int tvCancel = R.id.tvCancel;
    public static final int tvLoading = R.id.tvLoading;
    public static final int tvSoundRecordDuration = R.id.tvSoundRecordDuration;
    public static final int tv_show = R.id.tv_show;
    public static final int tv_submit = R.id.tv_submit;
    public static final int tv_title = R.id.tv_title;
    public static final int waveView = R.id.waveView;
}
