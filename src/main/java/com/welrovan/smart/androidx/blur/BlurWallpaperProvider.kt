/*
 * Keeps one blurred, downscaled copy of the system wallpaper for the whole process. getInstance
 * builds the single provider on the application context. updateAsync queues a job on one dedicated
 * thread; the job draws the wallpaper at an eighth of its size, runs alternating row and column
 * box blurs over the pixels, and only then stores the finished bitmap in the volatile field.
 * Because the executor has one thread, updates run one at a time in the order they were asked for.
 * A reader on another thread sees either the previous bitmap or a complete new one.
 */
package com.welrovan.smart.androidx.blur

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import java.util.concurrent.Executors

/**
 * Keeps a blurred copy of the current wallpaper for the launcher's blurred backgrounds.
 * updateAsync makes a new copy on a background thread; [wallpaper] holds the latest one.
 */
class BlurWallpaperProvider private constructor(private val context: Context) {

    /** The blurred wallpaper, at 1/[DOWNSCALE] of the wallpaper's size; null until made. */
    @Volatile
    var wallpaper: Bitmap? = null
        private set

    /**
     * A single thread means two quick calls to updateAsync never blur at the same time; the second
     * one simply runs after the first.
     */
    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "blur-wallpaper").apply { isDaemon = true }
    }

    /**
     * Reads the current wallpaper and blurs it on the background thread. When the wallpaper
     * can't be read, the previous copy stays.
     */
    fun updateAsync() {
        executor.execute {
            // A null source ends only this job, so the field keeps whatever bitmap it held before.
            val source = loadWallpaper() ?: return@execute
            wallpaper = blur(source)
        }
    }

    /** The wallpaper drawn at a reduced size, which both saves memory and widens the blur. */
    private fun loadWallpaper(): Bitmap? {
        val drawable = try {
            WallpaperManager.getInstance(context).drawable
        } catch (e: SecurityException) {
            // Reading the wallpaper needs the storage permission on some Android versions.
            Log.w(TAG, "Can't read the wallpaper", e)
            null
        } ?: return null
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // Drawables without an intrinsic size report -1, so they are rejected here instead of
        // producing a bitmap with no size.
        if (width <= 0 || height <= 0) return null
        // Integer division with a floor of 1: a 1080x2340 wallpaper gives a 135x292 bitmap, and a
        // 5-pixel-wide one still gets 1 column.
        val small = Bitmap.createBitmap(
            maxOf(1, width / DOWNSCALE), maxOf(1, height / DOWNSCALE), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(small)
        // The scale factors come from the rounded sizes, so the full-size drawable fills the small
        // bitmap exactly; for a width of 1080 the factor is 135/1080 = 0.125.
        canvas.scale(small.width.toFloat() / width, small.height.toFloat() / height)
        // The bounds are set at full size, and the scaled canvas shrinks the drawing.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return small
    }

    /** Three box-blur passes each way, which comes close to a Gaussian blur. */
    private fun blur(bitmap: Bitmap): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val buffer = IntArray(w * h)
        // Each round blurs rows from pixels into buffer, then blurs columns from buffer back into
        // pixels, so after the loop the result is in pixels.
        repeat(PASSES) {
            // Rows: each line holds w pixels that sit 1 apart, and consecutive lines start w
            // apart.
            boxBlur(pixels, buffer, w, h, 1, w)
            // Columns: each line holds h pixels that sit w apart, and consecutive lines start 1
            // apart.
            boxBlur(buffer, pixels, h, w, w, 1)
        }
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(pixels, 0, w, 0, 0, w, h)
        return out
    }

    /**
     * Averages each pixel with its [RADIUS] neighbours along one direction. [step] moves along a
     * line of [length] pixels, [lineStep] moves to the next of [lines] lines.
     */
    private fun boxBlur(src: IntArray, dst: IntArray, length: Int, lines: Int, step: Int, lineStep: Int) {
        // With RADIUS 4 the window is 9 pixels wide.
        val size = RADIUS * 2 + 1
        for (line in 0 until lines) {
            val base = line * lineStep
            // These are running channel sums for the window. Each term is at most 255, so a sum of
            // 9 terms (at most 2295) fits easily in an Int.
            var a = 0; var r = 0; var g = 0; var b = 0
            // The window starts centred on the first pixel; outside the line the edge pixel repeats.
            for (i in -RADIUS..RADIUS) {
                // coerceIn clamps the index to the line, so for i = -4 the first pixel is counted
                // five times.
                val p = src[base + i.coerceIn(0, length - 1) * step]
                // ushr is used for alpha so that an alpha of 128 or more does not sign-extend into
                // a negative value.
                a += p ushr 24; r += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF
            }
            for (i in 0 until length) {
                // Integer division truncates the average. Nine fully opaque pixels sum to 2295,
                // and 2295 / 9 = 255, so an opaque wallpaper stays opaque.
                dst[base + i * step] = ((a / size) shl 24) or ((r / size) shl 16) or ((g / size) shl 8) or (b / size)
                // The window slides by one step: the pixel at i-RADIUS leaves and the pixel at
                // i+RADIUS+1 enters. Each output therefore costs the same work whatever the
                // radius, and clamped indexes repeat the edge pixels.
                val out = src[base + (i - RADIUS).coerceIn(0, length - 1) * step]
                val inp = src[base + (i + RADIUS + 1).coerceIn(0, length - 1) * step]
                a += (inp ushr 24) - (out ushr 24)
                r += ((inp shr 16) and 0xFF) - ((out shr 16) and 0xFF)
                g += ((inp shr 8) and 0xFF) - ((out shr 8) and 0xFF)
                b += (inp and 0xFF) - (out and 0xFF)
            }
        }
    }

    companion object {
        private const val TAG = "BlurWallpaperProvider"
        /**
         * Downscaling by 8 cuts the pixel count by a factor of 64. At that scale, a radius of 4
         * reaches about 32 pixels of the full-size wallpaper on each side.
         */
        private const val DOWNSCALE = 8
        private const val RADIUS = 4
        private const val PASSES = 3

        @Volatile
        private var instance: BlurWallpaperProvider? = null

        /**
         * Double-checked locking on the volatile field builds at most one provider. The provider
         * keeps the application context, not the context passed in.
         */
        fun getInstance(context: Context): BlurWallpaperProvider =
            instance ?: synchronized(this) {
                instance ?: BlurWallpaperProvider(context.applicationContext).also { instance = it }
            }
    }
}
