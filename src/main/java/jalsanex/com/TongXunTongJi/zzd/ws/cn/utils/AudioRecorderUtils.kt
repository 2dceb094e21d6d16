/*
 * Records mono AAC audio from the microphone into an MPEG-4 file and returns its length in
 * milliseconds. startRecord, stopRecord and cancelRecord all end in stopIfNeededAndCleanup, which
 * resets and releases the recorder and clears the file and start time, deleting the file only when
 * asked.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.media.MediaRecorder
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 音频录制工具类（M4A 格式，AAC 编码）
 */
class AudioRecorderUtils {

    private var mediaRecorder: MediaRecorder? = null
    private var audioFile: File? = null
    private var startTime: Long = 0
    /**
     * Set only after start() succeeds; stopRecord calls stop() only while it is true.
     */
    private val isRecording = AtomicBoolean(false)

    /**
     * 安全释放录制器与临时文件（含异常路径），避免遗留占用麦克风或残留文件。
     * @param deleteFile 为 true 时删除 [audioFile]（取消、开始新录制前或启动失败时）
     */
    private fun stopIfNeededAndCleanup(deleteFile: Boolean) {
        isRecording.set(false)
        try {
            mediaRecorder?.reset()
        } catch (_: Exception) {
        }
        try {
            mediaRecorder?.release()
        } catch (_: Exception) {
        }
        mediaRecorder = null
        if (deleteFile) {
            audioFile?.delete()
        }
        audioFile = null
        startTime = 0
    }

    fun startRecord(file: File): Boolean {
        stopIfNeededAndCleanup(deleteFile = true)
        return try {
            file.parentFile?.mkdirs()
            audioFile = file
            startTime = System.currentTimeMillis()
            mediaRecorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioChannels(1)
                setAudioSamplingRate(44100)
                setAudioEncodingBitRate(96000)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
            isRecording.set(true)
            true
        } catch (_: Exception) {
            // Any setup failure releases the half-built recorder and deletes the file before
            // returning false.
            stopIfNeededAndCleanup(deleteFile = true)
            false
        }
    }

    fun stopRecord(): Long {
        val file = audioFile
        if (file == null) {
            stopIfNeededAndCleanup(deleteFile = true)
            return 0
        }
        val duration = try {
            if (isRecording.get()) {
                mediaRecorder?.stop()
            }
            // Wall-clock time since startRecord: a start at 1000 ms and a stop at 4500 ms give
            // 3500.
            val endTime = System.currentTimeMillis()
            (endTime - startTime).coerceAtLeast(0)
        } catch (e: Exception) {
            file.delete()
            0L
        } finally {
            // Runs even when stop() throws, and keeps the file so that it can be checked below.
            stopIfNeededAndCleanup(deleteFile = false)
        }
        // A missing or empty file counts as no recording: it is deleted and 0 is returned.
        if (file.exists() && file.length() > 0) {
            return duration
        }
        file.delete()
        return 0
    }

    /**
     * 取消录制（释放 MediaRecorder 并删除未完成的临时文件）
     */
    fun cancelRecord() {
        stopIfNeededAndCleanup(deleteFile = true)
    }
}
