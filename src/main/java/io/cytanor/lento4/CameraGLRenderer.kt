/*
 * Filters live camera frames and captured bitmaps with one fragment shader, compiled twice: once
 * against the camera's external OES texture and once against an ordinary 2D texture. Settings
 * arrive through volatile fields and a lock-guarded LUT hand-off. Each draw turns them into
 * uniforms afresh, so a change shows on the next frame or still. onSurfaceCreated must run before
 * onDrawFrame or processCapture, because it makes the textures, programs and SurfaceTexture both
 * use. The preview path latches a frame and draws a fitted quad on screen. The still path draws
 * the bitmap at full size into an offscreen framebuffer and reads it back.
 */
package io.cytanor.lento4

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Renders the camera preview, and stills on request, through one effect pipeline: film LUT mixed
 * with the original by the LUT intensity, monochrome, halation and grain. Each effect is off at 0.
 *
 * LUT layout: a 512x512 image of 64 tiles of 64x64, 8 tiles a row. Tile number (row * 8 + column)
 * is blue, 0..63; within a tile red runs left to right and green top to bottom, 0..63 each.
 *
 * All GL work happens on the GL thread: the GLSurfaceView's callbacks, and processCapture, which
 * callers queue there. The setters may be called from any thread.
 */
class CameraGLRenderer(private val onFrameAvailable: () -> Unit) : GLSurfaceView.Renderer {

    /** Receives the camera's SurfaceTexture once the GL surface exists. Called on the GL thread. */
    var onSurfaceTextureAvailable: (SurfaceTexture) -> Unit = {}

    @Volatile var grainStrength = 0f
    @Volatile var halationStrength = 0f
    /** Above 1 the preview's long side is stretched, and the image is fitted to the view again. */
    @Volatile var anamorphicStretch = 1f

    /**
     * Sent to the shader only while a LUT is loaded; otherwise draw passes 0, which skips the
     * lookup.
     */
    @Volatile private var lutIntensity = 1f
    @Volatile private var monochrome = false
    /**
     * Added to the pixel position inside the grain hash, so a new seed gives a new grain pattern
     * over the same pixels.
     */
    @Volatile private var grainSeed = 0f
    /**
     * The camera buffer's size in sensor orientation, 0 until setCameraPreviewSize. While it is 0,
     * fitScale returns (1, 1) and the preview's texel size falls back to 1/1920.
     */
    @Volatile private var previewWidth = 0
    @Volatile private var previewHeight = 0

    /**
     * Guards pendingLut and lutChanged together, so the GL thread never takes a bitmap without
     * also clearing the flag that announced it.
     */
    private val lutLock = Any()
    private var pendingLut: Bitmap? = null
    /**
     * Set by every setLutBitmap call and by onSurfaceCreated, and cleared by uploadPendingLut. It
     * is kept apart from pendingLut so that a change to null is noticed too.
     */
    private var lutChanged = false

    /**
     * The state from here down is touched only from GL callbacks and processCapture, all on the GL
     * thread, so it takes no lock.
     */
    private var surfaceTexture: SurfaceTexture? = null
    private var cameraTexture = 0
    private var lutTexture = 0
    /**
     * True while lutTexture holds an uploaded LUT; only uploadPendingLut sets it.
     */
    private var hasLut = false
    private var previewProgram = 0
    private var stillProgram = 0
    /**
     * Made by the first processCapture and reused by later ones; 0 means not made yet.
     */
    private var framebuffer = 0
    /**
     * The surface size from onSurfaceChanged; processCapture restores the viewport to it after
     * drawing offscreen.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Refilled from the SurfaceTexture on every frame, so no matrix is allocated per frame.
     */
    private val textureMatrix = FloatArray(16)
    /**
     * A bitmap needs no transform, so processCapture passes this in place of textureMatrix.
     */
    private val identity = FloatArray(16).also { Matrix.setIdentityM(it, 0) }

    // A full-screen quad as a triangle strip: x, y, then s, t.
    private val quad: FloatBuffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder())
        .asFloatBuffer().apply {
            // Vertex (-1, -1) gets texture (0, 0), so the bottom of clip space maps to t = 0. The
            // buffer is direct and in native order, as glVertexAttribPointer needs for a
            // client-side array.
            put(floatArrayOf(-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f))
            position(0)
        }

    /**
     * Feeds fitScale and the preview's halation texel size from the next frame on.
     */
    fun setCameraPreviewSize(width: Int, height: Int) {
        previewWidth = width
        previewHeight = height
    }

    /** Null turns the LUT off. The bitmap is uploaded on the GL thread before the next draw. */
    fun setLutBitmap(bitmap: Bitmap?) {
        // Only the newest bitmap is kept: after two calls before a draw, only the second is
        // uploaded.
        synchronized(lutLock) {
            pendingLut = bitmap
            lutChanged = true
        }
    }

    fun setMonochrome(enabled: Boolean) {
        monochrome = enabled
    }

    fun setLutIntensity(intensity: Float) {
        lutIntensity = intensity
    }

    fun setGrainSeed(seed: Float) {
        grainSeed = seed
    }

    /**
     * Runs for every new EGL context, in which earlier GL object ids are no longer valid, so all
     * of them are made again here.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        cameraTexture = createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
        lutTexture = createTexture(GLES20.GL_TEXTURE_2D)
        previewProgram = createProgram(EXTERNAL_SOURCE)
        stillProgram = createProgram(BITMAP_SOURCE)
        // A new EGL context needs the LUT uploaded again and a new camera texture.
        synchronized(lutLock) { lutChanged = true }
        // A SurfaceTexture left from an earlier context is released, and the camera gets the new
        // one through onSurfaceTextureAvailable.
        surfaceTexture?.release()
        val texture = SurfaceTexture(cameraTexture)
        // Each new camera frame calls onFrameAvailable; the frame itself is latched only in
        // onDrawFrame.
        texture.setOnFrameAvailableListener { onFrameAvailable() }
        surfaceTexture = texture
        onSurfaceTextureAvailable(texture)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        // processCapture changes the viewport and sets it back to these values.
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        // Nothing can be drawn before onSurfaceCreated has made the SurfaceTexture.
        val texture = surfaceTexture ?: return
        // Uploading before the draw lets a LUT set since the last frame show in this one.
        uploadPendingLut()
        // Latches the newest camera frame; its transform turns the sensor image upright.
        texture.updateTexImage()
        texture.getTransformMatrix(textureMatrix)
        // The clear runs even while the view has no size. It also leaves black bars wherever the
        // fitted quad does not reach.
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        if (viewWidth == 0 || viewHeight == 0) return
        val (scaleX, scaleY) = fitScale()
        // Halation offsets are in texture coordinates, so one texel is 1 over the long side: a
        // 1280x720 buffer gives 1/1280, about 0.00078.
        val texelSize = if (previewWidth > 0) 1f / maxOf(previewWidth, previewHeight) else 1f / 1920f
        // The camera texture is an external OES texture, so only previewProgram, whose uSource is
        // a samplerExternalOES, can draw it.
        draw(previewProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture, textureMatrix, scaleX, scaleY, texelSize)
    }

    /**
     * Draws a still through the preview's effects into an offscreen framebuffer of its size and
     * returns the result as a new bitmap; the input is left as it is. Runs on the GL thread.
     */
    fun processCapture(bitmap: Bitmap): Bitmap {
        // A pending LUT is uploaded first, so the still gets the same look as the preview.
        uploadPendingLut()
        val width = bitmap.width
        val height = bitmap.height
        val source = createTexture(GLES20.GL_TEXTURE_2D)
        upload(source, bitmap)
        // createTexture leaves the new texture bound, which is why the next call allocates empty
        // storage for target and not for source.
        val target = createTexture(GLES20.GL_TEXTURE_2D)
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
        )
        // Once made, the framebuffer is kept; release sets it back to 0, so the next capture makes
        // a new one.
        if (framebuffer == 0) framebuffer = IntArray(1).also { GLES20.glGenFramebuffers(1, it, 0) }[0]
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer)
        // From here on, draws land in target instead of on screen.
        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, target, 0
        )
        // The viewport must match the still's size for the quad to cover every pixel of target.
        GLES20.glViewport(0, 0, width, height)
        // The identity matrix and a scale of 1 draw the bitmap in place across the whole
        // framebuffer. The texel is 1 over the still's long side, so halation reaches as many
        // pixels as in a preview of the same size.
        draw(stillProgram, GLES20.GL_TEXTURE_2D, source, identity, 1f, 1f, 1f / maxOf(width, height))

        // Row 0 of the upload is t = 0, and glReadPixels starts at y = 0, so the rows come back
        // in the bitmap's own order.
        val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        // Read while the offscreen framebuffer is still bound. The shader always writes alpha 1,
        // so every pixel comes back opaque.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        pixels.position(0)
        // ARGB_8888 keeps its pixels as R, G, B, A bytes, the order glReadPixels wrote them in, so
        // they are copied unchanged.
        result.copyPixelsFromBuffer(pixels)

        // Rebinding 0 and restoring the viewport give onDrawFrame the state it expects. Both
        // textures are deleted, since only the copied bitmap leaves this method.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glDeleteTextures(2, intArrayOf(source, target), 0)
        GLES20.glViewport(0, 0, viewWidth, viewHeight)
        return result
    }

    /**
     * Must run on the GL thread with the context current. The ids are zeroed afterwards, so a
     * later processCapture makes a new framebuffer.
     */
    fun release() {
        GLES20.glDeleteProgram(previewProgram)
        GLES20.glDeleteProgram(stillProgram)
        GLES20.glDeleteTextures(2, intArrayOf(cameraTexture, lutTexture), 0)
        if (framebuffer != 0) GLES20.glDeleteFramebuffers(1, intArrayOf(framebuffer), 0)
        previewProgram = 0
        stillProgram = 0
        cameraTexture = 0
        lutTexture = 0
        framebuffer = 0
        surfaceTexture?.release()
        surfaceTexture = null
    }

    /** Quad scale that fits the upright camera image, stretched by anamorphicStretch, in the view. */
    private fun fitScale(): Pair<Float, Float> {
        // Without a preview size, the quad fills the view.
        if (previewWidth == 0 || previewHeight == 0) return 1f to 1f
        val long = maxOf(previewWidth, previewHeight) * anamorphicStretch
        val short = minOf(previewWidth, previewHeight).toFloat()
        // The camera's buffer is in sensor orientation; on screen its long side follows the view's.
        val contentAspect = if (viewWidth < viewHeight) short / long else long / short
        val viewAspect = viewWidth.toFloat() / viewHeight
        // The side that would overflow is held at 1 and the other shrinks. For 0.5625 against 0.45
        // the scale is (1, 0.8); for 0.423 against 0.45 it is about (0.94, 1).
        return if (contentAspect > viewAspect) 1f to viewAspect / contentAspect else contentAspect / viewAspect to 1f
    }

    /**
     * Binds the program, the quad, the source texture on unit 0 and the LUT on unit 1, sets every
     * uniform from the current settings, then draws. Both programs accept the same names, since
     * they share the vertex shader and the fragment body.
     */
    private fun draw(program: Int, target: Int, texture: Int, matrix: FloatArray, scaleX: Float, scaleY: Float, texel: Float) {
        GLES20.glUseProgram(program)
        val position = GLES20.glGetAttribLocation(program, "aPosition")
        val coord = GLES20.glGetAttribLocation(program, "aCoord")
        quad.position(0)
        // A stride of 16 bytes is one vertex of four floats; positions start at float 0 and
        // texture coordinates at float 2.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(position)
        quad.position(2)
        // aCoord is declared vec4 but is fed two floats, so GL fills z with 0 and w with 1. That
        // lets the translation in uTexMatrix apply.
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(coord)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(target, texture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uSource"), 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        // Bound even without a LUT; the shader then never samples it, because uLutIntensity is 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uLut"), 1)

        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, matrix, 0)
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uScale"), scaleX, scaleY)
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uLutIntensity"), if (hasLut) lutIntensity else 0f)
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uMonochrome"), if (monochrome) 1f else 0f)
        // The shader adds (noise - 0.5) * uGrain to every channel, where noise is a sine hash of
        // the pixel position plus uSeed, in [0, 1). At 0.2 a pixel moves by up to 0.1 either way
        // before the final clamp.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uGrain"), grainStrength)
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uSeed"), grainSeed)
        // The shader samples 16 points, in 8 directions 45 degrees apart, at 6 and 14 texels away.
        // Each point gives max(luma - 0.75, 0) * 4, so luma 1.0 counts 1 and 0.75 or less counts
        // 0. The mean of the 16, times uHalation, adds a tint weighted to red.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uHalation"), halationStrength)
        // Scales the halation offsets, so the glow spans the same number of source pixels at any
        // image size.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uTexel"), texel)

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glDisableVertexAttribArray(coord)
    }

    /**
     * The return inside synchronized leaves the whole method when nothing changed, releasing the
     * lock either way. A null request sets hasLut false and leaves lutTexture's old pixels unused.
     */
    private fun uploadPendingLut() {
        val bitmap = synchronized(lutLock) {
            if (!lutChanged) return
            lutChanged = false
            pendingLut
        }
        hasLut = bitmap != null
        if (bitmap != null) upload(lutTexture, bitmap)
    }

    private fun upload(texture: Int, bitmap: Bitmap) {
        // Other configs are converted into a temporary ARGB_8888 copy, whose bytes match GL_RGBA
        // with unsigned bytes. Only that copy is recycled; the caller's bitmap is left alone.
        val rgba = if (bitmap.config == Bitmap.Config.ARGB_8888) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, false)
        val pixels = ByteBuffer.allocateDirect(rgba.byteCount).order(ByteOrder.nativeOrder())
        rgba.copyPixelsToBuffer(pixels)
        pixels.position(0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        // With alignment 1, GL reads the rows packed, with no padding between them.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, rgba.width, rgba.height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels
        )
        if (rgba !== bitmap) rgba.recycle()
    }

    /**
     * The new texture is left bound for the caller. Linear filtering lets the LUT lookup blend
     * neighbouring texels, and clamping holds samples past an edge, such as halation offsets, on
     * the edge texel.
     */
    private fun createTexture(target: Int): Int {
        val id = IntArray(1).also { GLES20.glGenTextures(1, it, 0) }[0]
        GLES20.glBindTexture(target, id)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        return id
    }

    /**
     * Both programs share the vertex shader and the fragment body; only the prefix that declares
     * uSource differs.
     */
    private fun createProgram(sourceDeclaration: String): Int {
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER))
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, sourceDeclaration + FRAGMENT_SHADER))
        GLES20.glLinkProgram(program)
        return program
    }

    private fun compile(type: Int, code: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, code)
        GLES20.glCompileShader(shader)
        return shader
    }

    private companion object {
        const val VERTEX_SHADER = """
            attribute vec2 aPosition;
            attribute vec4 aCoord;
            uniform mat4 uTexMatrix;
            uniform vec2 uScale;
            varying vec2 vCoord;
            void main() {
                gl_Position = vec4(aPosition * uScale, 0.0, 1.0);
                vCoord = (uTexMatrix * aCoord).xy;
            }
        """

        /**
         * GLSL ES needs the #extension line before any other code, which is why the sampler
         * declaration is a prefix and not part of FRAGMENT_SHADER. The prefix also sets the
         * precision, which the body lacks.
         */
        const val EXTERNAL_SOURCE = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\nuniform samplerExternalOES uSource;\n"

        const val BITMAP_SOURCE = "precision mediump float;\nuniform sampler2D uSource;\n"

        /**
         * lookup turns blue into two neighbouring tiles and blends them by its fraction, while red
         * and green pick a texel inside each tile. For blue 0.5, 31.5 gives tiles 31 and 32, with
         * corners at (7/8, 3/8) and (0, 4/8), mixed half and half. Red or green at 1.0 gives
         * 63.5/512 within a tile, the centre of its last texel, so sampling never bleeds into the
         * next tile. Monochrome uses Rec. 601 luma weights.
         */
        const val FRAGMENT_SHADER = """
            uniform sampler2D uLut;
            uniform float uLutIntensity;
            uniform float uMonochrome;
            uniform float uGrain;
            uniform float uSeed;
            uniform float uHalation;
            uniform float uTexel;
            varying vec2 vCoord;

            vec3 lookup(vec3 c) {
                float blue = c.b * 63.0;
                float low = floor(blue);
                float high = min(low + 1.0, 63.0);
                vec2 inTile = c.rg * (63.0 / 512.0) + 0.5 / 512.0;
                vec2 lowTile = vec2(mod(low, 8.0), floor(low / 8.0)) / 8.0;
                vec2 highTile = vec2(mod(high, 8.0), floor(high / 8.0)) / 8.0;
                return mix(texture2D(uLut, lowTile + inTile).rgb, texture2D(uLut, highTile + inTile).rgb, blue - low);
            }

            float highlight(vec2 offset) {
                vec3 c = texture2D(uSource, vCoord + offset).rgb;
                return max(dot(c, vec3(0.299, 0.587, 0.114)) - 0.75, 0.0) * 4.0;
            }

            void main() {
                vec3 colour = texture2D(uSource, vCoord).rgb;
                if (uLutIntensity > 0.0) colour = mix(colour, lookup(colour), uLutIntensity);
                if (uMonochrome > 0.5) colour = vec3(dot(colour, vec3(0.299, 0.587, 0.114)));
                if (uHalation > 0.0) {
                    float glow = 0.0;
                    for (int i = 0; i < 8; i++) {
                        float angle = float(i) * 0.785398;
                        vec2 direction = vec2(cos(angle), sin(angle));
                        glow += highlight(direction * uTexel * 6.0) + highlight(direction * uTexel * 14.0);
                    }
                    colour += vec3(1.0, 0.35, 0.12) * (glow / 16.0) * uHalation;
                }
                if (uGrain > 0.0) {
                    float noise = fract(sin(dot(gl_FragCoord.xy + uSeed, vec2(12.9898, 78.233))) * 43758.5453);
                    colour += (noise - 0.5) * uGrain;
                }
                gl_FragColor = vec4(clamp(colour, 0.0, 1.0), 1.0);
            }
        """
    }
}
