/*
 * Records microphone audio to a timestamped WAV file, sends the whole file to the Tencent cloud
 * file recognizer, and shows the returned text. A tap on the record button checks permissions and
 * then toggles recording. The recorder's status callbacks set the shared recording flag, and the
 * self-rescheduling timer reads that flag to refresh the elapsed-time label. A successful file
 * save starts recognition, and recognizeResult hides the loading UI and fills the text view, which
 * the top-bar copy button puts on the clipboard.
 */
package com.calnodor.aswef.identify.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.media.AudioFormat
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFileRecognizer
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFileRecognizerListener
import com.tencent.cloud.qcloudasrsdk.filerecognize.common.QCloudSourceType
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFileRecognitionParams
import com.calnodor.aswef.identify.App
import com.calnodor.aswef.identify.R
import com.calnodor.aswef.identify.ViewIds
import com.calnodor.aswef.identify.base.BaseActivity
import com.calnodor.aswef.identify.common.AppConfig
import com.calnodor.aswef.identify.util.FileNameUtils
import com.calnodor.aswef.identify.util.PermissionUtils
import com.calnodor.aswef.identify.utils.FileUtils
import com.calnodor.aswef.identify.utils.MediaLoader
import java.io.FileInputStream
import tech.oom.idealrecorder.IdealRecorder
import tech.oom.idealrecorder.StatusListener
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

class YuyinActivity : BaseActivity(), QCloudFileRecognizerListener {
    /**
     * Main-looper handler, so timer ticks run on the UI thread and can touch views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Zero means no start time is recorded yet; the timer sets it on its first tick and resets it
     * to zero once recording stops.
     */
    private var recordStartTime: Long = 0
    private var recording = false
    /**
     * Starts true and is only lowered by the initial permission request, so toggleRecording is
     * blocked only after a denial.
     */
    private var permissionGranted: Boolean = true
    private lateinit var idealRecorder: IdealRecorder
    private lateinit var recordConfig: IdealRecorder.RecordConfig
    private var saveState = 0
    /**
     * Set just before each recording starts and reused by the save callbacks and startRecognition,
     * so it always points at the most recent recording.
     */
    private var recordFilePath: String? = null

    private val timerRunnable: Runnable = object : Runnable {
        @SuppressLint("SetTextI18n")
        override fun run() {
            val now = SystemClock.uptimeMillis()
            // Rounds up to the next whole second of uptime, so ticks land on second boundaries;
            // for example now=12345 gives next=13000.
            val next = now + (1000 - now % 1000)
            if (recording) {
                // Reposts itself only while recording; once the flag is false the chain stops
                // after this tick.
                handler.postAtTime(this, next)
                if (recordStartTime == 0L) {
                    recordStartTime = now
                }
                // Worked example: 3725 elapsed seconds gives hour 1, minute 2 and second 5, shown
                // as 01:02:05.
                val elapsedSeconds: Long = (now - recordStartTime) / 1000
                val hour: Long = elapsedSeconds / 60 / 60
                val minute: Long = elapsedSeconds / 60 % 60
                val second: Long = elapsedSeconds % 60
                findViewById<TextView>(ViewIds.tvSoundRecordDuration)
                    .text =
                    String.format("%02d:%02d:%02d", hour, minute, second)
            } else {
                // The first tick after onStopRecording lands here and clears the start time, so
                // the next recording counts from zero.
                recordStartTime = 0
            }
        }
    }

    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("录音转文字")
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton()
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addRightTextButton("复制",R.id.qmui_topbar_item_left_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    copyRecognizedText()
                }
            })
        idealRecorder = IdealRecorder.getInstance()
        // Microphone input at 22050 Hz, mono, 16-bit PCM; the same config is applied to the
        // recorder before every start.
        recordConfig = IdealRecorder.RecordConfig(
            MediaRecorder.AudioSource.MIC,
            22050, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )
        // 请求录音权限
        requestRecordPermissions()
        // 设置按钮点击事件
        findViewById<QMUIAlphaImageButton>(ViewIds.btnRecord).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Permissions are checked again on every tap, and toggleRecording runs only
                    // from the granted callback.
                    PermissionUtils.requestPermissions(activity,
                        object : PermissionUtils.PermissionCallback {
                            override fun onGranted() {
                                toggleRecording()
                            }
                        },"android.permission.RECORD_AUDIO","android.permission.MANAGE_EXTERNAL_STORAGE"
                    )
                }
            })
        loadBannerAd(findViewById<FrameLayout>(ViewIds.bannerContainer))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sound_record
    }

    /**
     * 识别结果回调
     */
    @SuppressLint("SetTextI18n")
    override fun recognizeResult(
        recognizer: QCloudFileRecognizer?, requestId: Long,
        result: String?, status: Int, exception: Exception?,
    ) {
        println("recognizer=$recognizer")
        println("requestId=$requestId")
        println("result=$result")
        println("status=$status")
        println("exception=$exception")
        // Status 2 fills in the recognized text and status 3 shows a failure tip; any other status
        // leaves the loading dialog and label as they are.
        when (status) {
            2 -> {
                dismissLoadingDialog()
                findViewById<TextView>(ViewIds.tvLoading)
                    .visibility = View.GONE
                findViewById<TextView>(ViewIds.length)
                    .visibility = View.VISIBLE
                // Keeps everything after the first "]"; if there is none, indexOf returns -1 and
                // the whole result is kept.
                val texts: String =
                    result!!.substring(result.indexOf("]") + 1)
                findViewById<TextView>(ViewIds.length).text = (texts.length - 1).toString() + "字"
                findViewById<TextView>(ViewIds.edToText)
                    .text = result.substring(
                    result.indexOf(
                        "]"
                    ) + 1
                )
            }

            3 -> {
                dismissLoadingDialog()
                findViewById<TextView>(ViewIds.tvLoading)
                    .visibility = View.GONE
                showTipDialog(findViewById<QMUITopBarLayout>(ViewIds.topBar), "转文字失败了！")
            }

            else -> {}
        }
    }

    /**
     * 请求录音权限
     */
    private fun requestRecordPermissions() {
        val permissionRequest = XXPermissions.with(this)
        permissionRequest.permission("android.permission.RECORD_AUDIO", "android.permission.MANAGE_EXTERNAL_STORAGE")
        // Records the outcome in permissionGranted, which toggleRecording later reads; a partial
        // grant counts as a denial.
        permissionRequest.request(object : OnPermissionCallback {
                override fun onGranted(
                    permissions: List<String?>?,
                    allGranted: Boolean,
                ) {
                    if (allGranted) {
                        permissionGranted = true
                    } else {
                        permissionGranted = false
                        Toast.makeText(
                            activity,
                            "获取权限失败，录音无法使用！", Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }

    /**
     * 创建录音回调
     *
     * @return 用于接收录音状态、录音结果的回调接口
     */
    private fun createRecordCallback(): StatusListener {
        // A new listener is built for every recording, so each one reports through the same
        // activity fields.
        return object : StatusListener() {
            /**
             * 录音开始时被调用
             */
            override fun onStartRecording() {
                // Setting the flag before posting the timer matters, because the first tick would
                // stop itself if recording were still false.
                recording = true
                handler.post(timerRunnable)
                findViewById<QMUIAlphaImageButton>(ViewIds.btnRecord)
                    .setImageResource(R.mipmap.pause_icon)
                findViewById<TextView>(ViewIds.length).visibility = View.GONE
            }

            /**
             * 录音结束时被调用
             */
            override fun onStopRecording() {
                recording = false
                findViewById<QMUIAlphaImageButton>(ViewIds.btnRecord)
                    .setImageResource(R.mipmap.start_icon)
                findViewById<TextView>(ViewIds.length).visibility = View.GONE
            }

            /**
             * 录音数据回调
             *
             * @param data       原始数据
             */
            override fun onRecordData(
                data: ShortArray, vol: Int,
            ) {
            }

            /**
             * 文件保存成功时被调用
             *
             * @param path 保存录音的文件路径
             */
            override fun onFileSaveSuccess(path: String?) {
                // A successful save is what starts recognition; stopping the recorder does not
                // start it on its own.
                saveState = 2
                // Uses the stored recordFilePath rather than the path argument passed to this
                // callback.
                MediaLoader.scanFile(activity, recordFilePath)
                startRecognition()
                Log.d("TAG", "onFileSaveSuccess: $recordFilePath")
            }

            /**
             * 文件保存失败时被调用
             *
             * @param error 错误信息
             */
            override fun onFileSaveFailed(error: String?) {
                saveState = 1
                // A failed save removes both the media entry and the file, so no partial recording
                // is left behind.
                MediaLoader.deleteFromMedia(activity, recordFilePath)
                FileUtils.deleteFile(recordFilePath)
                Toast.makeText(activity, "录音保存失败！", Toast.LENGTH_SHORT).show()
                findViewById<TextView>(ViewIds.length).visibility = View.GONE
            }
        }
    }

    /**
     * 开始或停止录音
     */
    private fun toggleRecording() {
        // Shows a message dialog instead of recording when the earlier permission request was not
        // fully granted.
        if (!permissionGranted) {
            val builder = QMUIDialog.MessageDialogBuilder(activity)
            builder.setMessage("您未授予相关权限，录音无法使用！")
            builder.addAction("确定", DismissClickListener).show()
            return
        }
        if (recording) {
            // Stopping ends in onStopRecording and, if the file saves, onFileSaveSuccess, which
            // leads to recognition.
            idealRecorder.stop()
        } else {
            // The timestamp in the file name keeps each recording from overwriting an earlier one.
            recordFilePath = App.getContext().getRecordDir() + "/record_" + FileNameUtils.getTimeString() + ".wav"
            idealRecorder.setRecordFilePath(recordFilePath)
            idealRecorder.setRecordConfig(recordConfig)
            // Int.MAX_VALUE lifts the recorder's time limit, so only a second tap ends the
            // recording.
            idealRecorder.setMaxRecordTime(Int.MAX_VALUE)
            idealRecorder.setVolumeInterval(200)
            // The listener has to be set before start so that onStartRecording reaches this
            // activity.
            idealRecorder.setStatusListener(createRecordCallback())
            idealRecorder.start()
        }
    }

    /**
     * 复制识别出的文本到剪切板
     */
    private fun copyRecognizedText() {
        val tvTextView = findViewById<TextView>(ViewIds.edToText)
        // An empty text view produces a toast instead of an empty clipboard entry.
        if (tvTextView.text.toString().isNotEmpty()) {
            val manager =
                activity?.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            manager.setPrimaryClip(
                ClipData.newPlainText(
                    "Label",
                    tvTextView.text
                )
            )
            Toast.makeText(activity, "复制成功！", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(activity, "没有可以复制的内容！", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 开始识别
     */
    private fun startRecognition() {
        // When offline, it returns before showing the loading UI; the saved file stays on disk but
        // is never recognized.
        if (!AppConfig.networkConnected) {
            Toast.makeText(activity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show()
            return
        }
        // The loading dialog and label stay visible until recognizeResult receives status 2 or 3.
        showLoadingDialog("")
        findViewById<TextView>(ViewIds.tvLoading).visibility = View.VISIBLE
        val recognizer = QCloudFileRecognizer(
            "YOUR_APP_ID",
            "YOUR_SECRET_ID",
            "YOUR_SECRET_KEY"
        )
        // Results come back through this activity's recognizeResult, because the activity
        // implements the listener.
        recognizer.setCallback(this)
        // Reads the whole recording into memory, and the request sends it as raw data rather than
        // by URL.
        val audioData = FileInputStream(recordFilePath).use { fis ->
            val data = ByteArray(fis.available())
            fis.read(data)
            data
        }
        val request = QCloudFileRecognitionParams.defaultRequestParams()
        request.setData(audioData)
        request.setSourceType(QCloudSourceType.QCloudSourceTypeData)
        request.setFilterDirty(2)
        request.setFilterModal(0)
        request.setConvertNumMode(1)
        request.setHotwordId("")
        // Sends the request; the result arrives later through the callback, not as a return value.
        recognizer.recognize(request)
    }
}
