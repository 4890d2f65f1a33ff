/*
 * Lets the user pick pictures, videos or audio from device storage in a four-column grid and
 * returns the picks to the caller. initViews reads a PickerMediaParameter and any earlier picks
 * from the intent, builds the adapter and requests storage permission. On grant, loadMedia picks a
 * MediaLoader call by media type; its callback fills the adapter and updates the empty view.
 * Returning from the permission screen retries the load. The confirm button checks the selection
 * against min before setting the result and finishing. title is set early in initViews and is read
 * later by every dialog and empty-view message.
 */
package com.calnodor.aswef.identify.activity

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.calnodor.aswef.identify.R
import com.calnodor.aswef.identify.ViewIds
import com.calnodor.aswef.identify.adapter.PickerMediaAdapter
import com.calnodor.aswef.identify.base.BaseActivity
import com.calnodor.aswef.identify.entity.MediaModel
import com.calnodor.aswef.identify.entity.PickerMediaParameter
import com.calnodor.aswef.identify.utils.MediaLoader
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

class PickerMediaActivity : BaseActivity() {
    /**
     * Set once in initViews. Its type picks the loader and the title word, max caps the adapter's
     * selection, and min is checked in confirmSelection.
     */
    private lateinit var pickerMediaParameter: PickerMediaParameter
    private lateinit var title: String
    private lateinit var adapter: PickerMediaAdapter

    /**
     * These getters call findViewById on every access rather than holding a cached view.
     */
    private val topBarLayout: QMUITopBarLayout
        get() = findViewById(ViewIds.top_bar)

    private val emptyView: QMUIEmptyView
        get() = findViewById(ViewIds.empty_view)

    private val recyclerView: RecyclerView
        get() = findViewById(ViewIds.recycler_picker_media)

    private val adFrame: FrameLayout
        get() = findViewById(ViewIds.ad_frame)

    override fun getLayoutId(): Int = R.layout.activity_picker_media

    override fun initViews() {
        topBarLayout.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // The right-hand confirm button uses R.id.qmui_dialog_edit_right_icon as its view id.
        topBarLayout.addRightTextButton("确定", R.id.qmui_dialog_edit_right_icon).setOnClickListener {
            confirmSelection()
        }

        // A missing extra falls back to a default PickerMediaParameter, so the activity still
        // opens without options.
        pickerMediaParameter = intent.getParcelableExtra("PickerMediaOptions") ?: PickerMediaParameter()

        // 设置标题文本
        title = when (pickerMediaParameter.type) {
            PickerMediaParameter.TYPE_PICTURE -> "图片"
            PickerMediaParameter.TYPE_VIDEO -> "视频"
            else -> "音频"
        }
        topBarLayout.setTitle("选择${title}")

        // 读取已选媒体并创建适配器
        val pickMedia = intent.getParcelableArrayListExtra<MediaModel>("PickerMedia")
        // The adapter starts with an empty list and only gets media later through setList. Earlier
        // picks are passed as the starting selection only when the list is non-null and non-empty.
        adapter = if (!pickMedia.isNullOrEmpty()) {
            PickerMediaAdapter(arrayListOf(), pickerMediaParameter.max, pickMedia)
        } else {
            PickerMediaAdapter(arrayListOf(), pickerMediaParameter.max)
        }

        // 注册达到最大数量的监听器
        adapter.setLimitListener(object : PickerMediaAdapter.OnLimitListener {
            override fun onLimitReached() {
                // Pictures take one measure word and other types another. For example, with max 9
                // for pictures the tip reads "最多9张图片".
                val unit = if (pickerMediaParameter.type == PickerMediaParameter.TYPE_PICTURE) {
                    "张"
                } else {
                    "个"
                }

                showTipDialog(topBarLayout, "最多${pickerMediaParameter.max}${unit}${title}")
            }
        })

        // 配置RecyclerView
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = adapter

        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        XXPermissions.with(this).apply {
            permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    // The load runs only if every requested permission is granted. A partial grant
                    // shows the same denied view as an outright refusal.
                    if (allGranted) {
                        loadMedia()
                    } else {
                        showPermissionDeniedView()
                    }
                }

                override fun onDenied(permissions: MutableList<String>?, doNotAskAgain: Boolean) {
                    showPermissionDeniedView()
                }
            })
        }

        // 绑定广告
        loadBannerAd(adFrame)
    }

    override fun onSystemPermissionReturned() {
        super.onSystemPermissionReturned()
        // If storage access is now granted, shows a loading state and loads. Otherwise the current
        // view stays as it is.
        if (XXPermissions.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            emptyView.show(true, "正在加载...", null, null, null)
            loadMedia()
        }
    }

    /**
     * 加载媒体
     */
    private fun loadMedia() {
        // Any type other than picture or video falls to audio, matching how the title is chosen.
        when (pickerMediaParameter.type) {
            PickerMediaParameter.TYPE_PICTURE -> loadImages()
            PickerMediaParameter.TYPE_VIDEO -> loadVideos()
            else -> loadAudio()
        }
    }

    /**
     * 加载音频
     */
    private fun loadAudio() {
        MediaLoader.loadAudio(this, object : MediaLoader.MediaLoadCallback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                // Each loader callback replaces the whole adapter list and then re-evaluates the
                // empty state.
                adapter.setList(list)
                updateEmptyState()
            }
        })
    }

    /**
     * 加载图片
     */
    private fun loadImages() {
        MediaLoader.loadImages(this, object : MediaLoader.MediaLoadCallback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                adapter.setList(list)
                updateEmptyState()
            }
        })
    }

    /**
     * 加载视频
     */
    private fun loadVideos() {
        MediaLoader.loadVideos(this, object : MediaLoader.MediaLoadCallback {
            override fun onLoaded(list: ArrayList<MediaModel>) {
                adapter.setList(list)
                updateEmptyState()
            }

        })
    }

    /**
     * 更新空视图状态
     */
    private fun updateEmptyState() {
        // This is the only place the grid is made visible. The empty branch leaves the
        // RecyclerView's visibility untouched.
        if (adapter.itemCount > 0) {
            emptyView.hide()
            recyclerView.visibility = View.VISIBLE
        } else {
            emptyView.show(false, "暂无${title}", null, null, null)
        }
    }

    /**
     * 确定选择
     */
    private fun confirmSelection() {
        // 获取被选中的媒体
        val selectedData = adapter.getSelectedData()
        // An empty selection is rejected before the minimum check. For example, with min 2 and one
        // picture picked, the tip reads "最少2张图片".
        if (selectedData.isEmpty()) {
            showTipDialog(topBarLayout, "请选择${title}")
        } else {
            val selectedCount = selectedData.size
            if (selectedCount < pickerMediaParameter.min) {
                val unit = if (pickerMediaParameter.type == PickerMediaParameter.TYPE_PICTURE) {
                    "张"
                } else {
                    "个"
                }

                showTipDialog(topBarLayout, "最少${pickerMediaParameter.min}${unit}${title}")
            } else {
                val intent = Intent().apply {
                    // The extra carries the list returned by getSelectedData, not the incoming
                    // options object.
                    putExtra("PickerMediaOptions", selectedData)
                }
                // The selection goes back under the same "PickerMediaOptions" key used for the
                // incoming options, with result code PickerMediaParameter.RESULT_OK (1000), so
                // callers must check for that rather than Activity.RESULT_OK.
                setResult(PickerMediaParameter.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Shows a non-loading empty view with a button. The button opens the system permission page
     * for the storage permission.
     */
    private fun showPermissionDeniedView() {
        emptyView.show(
            false,
            "未授予访问存储权限，无法访问本地${title}！",
            "",
            "去授权"
        ) {
            XXPermissions.startPermissionActivity(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
    }
}
