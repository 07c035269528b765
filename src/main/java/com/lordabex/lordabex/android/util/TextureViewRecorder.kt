/*
 * Records what a TextureView shows into an MP4 file. It snapshots the view's bitmap on a schedule,
 * converts each snapshot to YUV, feeds it to an H.264 MediaCodec encoder and writes the encoder
 * output through a MediaMuxer. startRecording sets up the codec and the muxer, then starts a
 * two-thread pool: one task copies a frame into a bounded queue every 40 ms, and the other loops
 * on encodeFrame while the volatile recording flag is set. The muxer track is added, and the muxer
 * started, only when the first encoded output arrives. stopRecording clears the flag, waits for
 * the pool, and then stops and releases the codec and the muxer.
 */
package com.lordabex.lordabex.android.util

import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.view.TextureView
import com.lordabex.lordabex.android.config.AppConfig
import java.nio.ByteBuffer
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog

/**
 * textureView may be null; getBitmap then returns null and startRecording does nothing.
 */
class TextureViewRecorder(private val textureView: TextureView?) {
    private var mediaMuxer: MediaMuxer? = null
    /**
     * -1 means no track has been added yet; encodeFrame uses it to decide when to add the track
     * and start the muxer, and stopRecording uses it to decide whether to stop the muxer.
     */
    private var videoTrackIndex: Int = -1
    private var mediaCodec: MediaCodec? = null
    private var executor: ScheduledExecutorService? = null
    /**
     * Written on the caller's thread in stopRecording and read by both pool threads.
     */
    @Volatile private var recording: Boolean = false
    private fun getBitmap(): Bitmap? = textureView?.bitmap

    private val queueLimit = 10
    /**
     * Holds at most 10 bitmaps; the producer uses offer, so a frame that arrives when the queue is
     * full is dropped instead of blocking the scheduler thread.
     */
    private var frameQueue: BlockingQueue<Bitmap> = LinkedBlockingQueue(queueLimit)



    // 开始录制
    fun startRecording() {
        // A non-null bitmap is required because the encoder size comes from it; a second call
        // while recording is ignored.
        if (!recording && getBitmap() != null) {
            recording = true
            DLog.e(simpleClassName(), "startRecording!!!!")
            // Drops frames left from an earlier session; resetting the track index lets this
            // session's first output add a new track.
            frameQueue.clear()
            videoTrackIndex = -1

            mediaCodec = MediaCodec.createEncoderByType("video/avc")  // H.264 编码

            val width = getBitmap()!!.width
            val height = getBitmap()!!.height
            val format = MediaFormat.createVideoFormat("video/avc", width, height)
            DLog.e(simpleClassName(), "startRecording size: ${getBitmap()?.width} x ${getBitmap()?.height}")
            format.setInteger(MediaFormat.KEY_BIT_RATE, 4 * 1000 * 1000)  // 4Mbps
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30)  // 30fps
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            // One 4:2:0 frame is 1.5 bytes per pixel, e.g. 1280x720 gives 1382400 bytes, the same
            // size convertBitmapToYUV produces.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, (width * height * 1.5f).toInt())  // Set max input size

            mediaCodec?.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            mediaCodec?.start()

            // 创建 MediaMuxer
            val videoFilePath = AppConfig.newVideoRecordName()
            // The muxer is created but not started here; starting needs a track, whose format is
            // known only once the encoder emits output.
            mediaMuxer = MediaMuxer(videoFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            DLog.e(simpleClassName(), "video path: $videoFilePath")

            // One thread runs the fixed-delay producer; the other is held by the consumer loop
            // until recording is false.
            executor = Executors.newScheduledThreadPool(2)

            // Enqueue frames (producer task)
            executor!!.scheduleWithFixedDelay({
                // The 40 ms delay runs from the end of one capture to the start of the next, so
                // capture is at most 25 frames per second.
                if (recording) addFrameToQueue()
            }, 0, 40, TimeUnit.MILLISECONDS)  // every 40 ms

            // Encode frames (consumer task)
            executor!!.execute {
                // encodeFrame returns at once when the queue is empty, so this loop spins until
                // the flag clears.
                while (recording) {
                    encodeFrame()
                }
            }
        }
    }

    // 捕获帧并添加到队列
    private fun addFrameToQueue() {
        if (getBitmap() != null) {
            // Each getBitmap() call takes a new snapshot of the view; the queued frame is an
            // immutable copy in the snapshot's own config.
            val bitmap = getBitmap()!!.copy(getBitmap()!!.config!!, false)
            if (!frameQueue.offer(bitmap)) {  // 如果队列满，丢弃当前帧
                DLog.e("MediaCodec", "Frame queue is full, dropping frame")
            }
        }
    }

    private fun encodeFrame() {
        // Lets the consumer stop quickly after stopRecording clears the flag.
        if (!recording) return

        val bitmap = frameQueue.poll() ?: return

        // 1. 获取输入缓冲区并检查可用性
        val inputBufferIndex = mediaCodec?.dequeueInputBuffer(10000) ?: -1
        if (inputBufferIndex >= 0) {
            val inputBuffer: ByteBuffer? = mediaCodec?.getInputBuffer(inputBufferIndex)
            inputBuffer?.clear() // 清空缓冲区

            val yuvData = convertBitmapToYUV(bitmap) // 将 Bitmap 转换为 YUV 数据
            // 检查输入缓冲区是否溢出
            if (inputBuffer != null && inputBuffer.capacity() >= yuvData.size) {
                inputBuffer.put(yuvData) // 将数据写入输入缓冲区
                // The timestamp is in microseconds from the monotonic clock, taken when the frame
                // is encoded, not when it was captured.
                mediaCodec?.queueInputBuffer(inputBufferIndex, 0, yuvData.size, System.nanoTime() / 1000, 0)
            } else {
                DLog.e("MediaCodec", "Buffer Overflow: Available=${inputBuffer?.capacity()} Required=${yuvData.size}")
            }
        } else {
            DLog.e("MediaCodec", "No available input buffer")
        }

        // 2. 获取输出缓冲区并检查其格式
        val bufferInfo = MediaCodec.BufferInfo()
        // Drains every output buffer that is ready, waiting up to 10 ms each time; any negative
        // result ends the loop.
        var outputBufferIndex = mediaCodec?.dequeueOutputBuffer(bufferInfo, 10000) ?: -1
        while (outputBufferIndex >= 0) {
            val outputBuffer: ByteBuffer? = mediaCodec?.getOutputBuffer(outputBufferIndex)

            // 仅在第一次输出时添加轨道
            if (videoTrackIndex == -1) {
                val format = mediaCodec!!.outputFormat
                videoTrackIndex = mediaMuxer!!.addTrack(format)
                mediaMuxer!!.start()
                DLog.e(simpleClassName(), "encodeFrame mediaMuxer start!!!!")
            }

            // 写入每帧数据
            mediaMuxer?.writeSampleData(videoTrackIndex, outputBuffer!!, bufferInfo)

            // 释放输出缓冲区
            mediaCodec?.releaseOutputBuffer(outputBufferIndex, false)
            outputBufferIndex = mediaCodec?.dequeueOutputBuffer(bufferInfo, 10000) ?: -1
        }
    }

    // Bitmap -> YUV 转换函数
    private fun convertBitmapToYUV(bitmap: Bitmap): ByteArray {
        val width = bitmap.width
        val height = bitmap.height
        // The Y plane fills the first width*height bytes; after it come interleaved U,V pairs, one
        // pair per 2x2 block.
        val yuv = ByteArray(width * height * 3 / 2)
        val argb = IntArray(width * height)
        bitmap.getPixels(argb, 0, width, 0, 0, width, height)

        var yIndex = 0
        var uvIndex = width * height
        for (index in 0 until width * height) {
            // Takes the 8-bit red, green and blue from ARGB; alpha is ignored.
            val r = argb[index] shr 16 and 0xff
            val g = argb[index] shr 8 and 0xff
            val b = argb[index] and 0xff

            // For pure red (255,0,0): y = 76, u = (0-76)*0.565+128 = 85, v = (255-76)*0.713+128 =
            // 255.
            val y = (0.299 * r + 0.587 * g + 0.114 * b).toInt()
            val u = ((b - y) * 0.565 + 128).toInt()
            val v = ((r - y) * 0.713 + 128).toInt()

            // toByte keeps the low 8 bits, so values from 128 to 255 are stored as negative bytes.
            yuv[yIndex++] = y.toByte()

            // Interleaved U/V samples for even pixel indices on even rows
            if (index % 2 == 0 && index / width % 2 == 0) {
                yuv[uvIndex++] = u.toByte()
                yuv[uvIndex++] = v.toByte()
            }
        }
        return yuv
    }

    // 停止录制
    fun stopRecording() {
        DLog.e(simpleClassName(), "stopRecording!!!!")
        // Clearing the flag first makes the producer skip captures and lets the consumer loop
        // exit.
        recording = false
        // The consumer ends its encodeFrame before the codec and muxer are stopped under it.
        executor?.shutdown()
        // Waits at most one second, then goes on either way.
        executor?.awaitTermination(1, TimeUnit.SECONDS)
        mediaCodec?.stop()
        mediaCodec?.release()

        // 安全停止 MediaMuxer
        try {
            // The muxer was started in encodeFrame only if a track was added.
            if (videoTrackIndex != -1 && mediaMuxer != null) {
                mediaMuxer?.stop()
                DLog.d("MediaMuxer", "MediaMuxer stopped successfully")
            } else {
                DLog.e("MediaMuxer", "MediaMuxer not started, skipping stop()")
            }
        } catch (e: IllegalStateException) {
            DLog.e("MediaMuxer", "Error stopping MediaMuxer: ${e.message}")
        }
        // Released in every case, including when the muxer was never started.
        mediaMuxer?.release()
    }

}
