/*
 * Shows a slide-to-fit puzzle check. A random drawable is drawn with two shaded polygon slots, one
 * real and one a decoy, and a copy of the real polygon's pixels becomes a movable piece.
 * initPuzzle builds both bitmaps off the main thread and must finish before dragBy, which reads
 * bgBitmap. dragBy moves the piece and the verifyX counter together, and verifyPosition compares
 * verifyX with puzzleX. On failure it reports through CdoStatManager and VerifyCallback and
 * animates the piece back to startX.
 */
package com.oplus.appdetail.model.guide.repository.identity

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.animation.c_2
import com.oplus.appdetail.R
import app.common.util.AppLog
import app.detail.util.UiUtil
import app.stat.CdoStatManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.random.Random

class PuzzleVerifyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val tag = "PuzzleVerifyView"
    lateinit var puzzleBitmap: Bitmap
    private lateinit var bgBitmap: Bitmap
    /**
     * Target value for verifyX: the real slot's x minus padding, fixed for each puzzle.
     */
    private var puzzleX = 0f
    /**
     * Horizontal offset of the full-size piece bitmap; 0 puts the piece exactly over its slot.
     */
    private var currentX = 0f
    /**
     * Starts at 12dp and moves by the same deltas as currentX, so during a drag verifyX - currentX
     * stays equal to puzzleX.
     */
    private var verifyX = 0f
    /**
     * Decoy slot's x minus padding, computed the same way as puzzleX.
     */
    private var secondPuzzleX = 0f
    /**
     * A check succeeds when verifyX lands strictly within 8dp of puzzleX on either side.
     */
    private val tolerance = UiUtil.dp2px(context, 8F)
    private val cornerRadius = UiUtil.dp2px(context, 12F)
    /**
     * These are Random.nextInt bounds, and the upper bound is exclusive, so the first shape gets 5
     * to 8 as its vertex argument.
     */
    private val minIndex = 5 // 最小顶点数
    private val maxIndex = 9 // 最大顶点数
    /**
     * Range from which the real slot's x is drawn; the decoy's x also falls inside it.
     */
    private val minX = UiUtil.dp2px(context, 100F)
    private val maxX = UiUtil.dp2px(context, 272F)
    private val minY = UiUtil.dp2px(context, 40F)
    private val maxY = UiUtil.dp2px(context, 147F)
    /**
     * Minimum horizontal distance between the real slot and the decoy.
     */
    private val gap = UiUtil.dp2px(context, 70F)
    /**
     * Initial currentX; dragBy refuses to move the piece left of it, and animateBackToStart
     * returns to it.
     */
    private var startX = 0f
    private var jumpTag: String = ""
    /**
     * Image of the current puzzle, -1 until the first draw, compared so the next puzzle avoids
     * reusing it.
     */
    private var bitmapResId: Int = -1
    private val padding = UiUtil.dp2px(context, 28F)
    var callback: VerifyCallback? = null

    private val strokePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 1.5f
    }

    /**
     * Releases within 500 ms of the last accepted check are rejected; the timestamp starts at
     * construction, so a release in the first 500 ms also counts as too frequent.
     */
    private val minInterval =500L
    private var lastVerifyTime = System.currentTimeMillis()

    // 关闭硬件加速
    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * 校验失败回到原位
     */
    private fun animateBackToStart() {
        // Slides the piece from its current offset to startX in 267 ms, while verifyX jumps back
        // to 12dp at once, so verifyX - currentX equals puzzleX again when the slide ends.
        val animator = ValueAnimator.ofFloat(currentX, startX)
        animator.addUpdateListener { animation ->
            currentX = animation.animatedValue as Float
            invalidate()
        }
        animator.interpolator = c_2()
        animator.duration = 267
        animator.start()
        verifyX = UiUtil.dp2px(context, 12F).toFloat()
    }

    private fun reportVerifyStat(map: MutableMap<String, String>) {
        // Common fields for jumpTag are merged after the caller's entries, so a shared key takes
        // the common value.
        val statMap = CdoStatManager.getCommonStatMapByTag(jumpTag)
        map.putAll(statMap)
        CdoStatManager.performSimpleEvent(
            "10011",
            "100",
            map
        )
    }

    /**
     * 绘制拼图
     */
    @SuppressLint("CheckResult")
    private fun drawPuzzle() {
        // When the random image repeats the previous one, a single retry is made with the previous
        // id passed in.
        val iconResId = ShapeUtils.randomIconRes().let {
            // 如果图片和上张保持一致，需要重新生成
            if (it == bitmapResId) {
                ShapeUtils.randomIconRes(bitmapResId)
            } else {
                it
            }
        }
        bitmapResId = iconResId
        val drawable = BitmapFactory.decodeResource(resources, iconResId)
        // Fresh bitmap the size of the decoded image; DENSITY_NONE keeps drawBitmap from scaling
        // it by screen density.
        bgBitmap = Bitmap.createBitmap(drawable.width, drawable.height, Bitmap.Config.ARGB_8888)
        bgBitmap.density = Bitmap.DENSITY_NONE
        val canvas = Canvas(bgBitmap)

        // 创建新的 Path 并添加圆角矩形
        val roundRectPath = Path().apply {
            addRoundRect(
                RectF(0f, 0f, drawable.width.toFloat(), drawable.height.toFloat()),
                cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW
            )
        }
        // Clipping gives the image rounded corners of cornerRadius.
        canvas.clipPath(roundRectPath)
        // 绘制背景图
        val bgPaint = Paint()
        bgPaint.isAntiAlias = true
        canvas.drawBitmap(drawable, 0f, 0f, bgPaint)
        // 绘制拼图位置阴影指示
        val shadePaint = Paint()
        shadePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        // 设置透明度为 0.4
        shadePaint.alpha = 100
        // 设置阴影的颜色
        shadePaint.color = resources.getColor(R.color.coloros_gray)

        // 生成第一个拼图的位置
        val firstX = Random.nextInt(minX, maxX).toFloat().also {
            // The piece bitmap is full size, so this offset moves the cut-out from firstX to
            // padding + cornerRadius. For example, firstX 200dp gives -200 + 28 + 12 = -160dp, and
            // dragging 160dp makes verifyX 12 + 160 = 172dp = puzzleX.
            currentX = -it + padding + cornerRadius
            startX = currentX
        }
        puzzleX = firstX - padding
        val y = Random.nextInt(minY, maxY).toFloat()

        // 生成第二个拼图的位置
        val otherX = if (maxX - firstX > firstX - minX) {
            // The decoy goes on the wider side of firstX, which is more than half of the 172dp
            // range and so more than gap, keeping the range non-empty. For example, with firstX
            // 150dp, 122 > 50, so otherX is drawn from 220 to under 272dp.
            Random.nextInt(firstX.toInt() + gap, maxX).toFloat()
        } else {
            Random.nextInt(minX, firstX.toInt() - gap).toFloat()
        }
        secondPuzzleX = otherX - padding

        // 绘制第一个拼图的形状
        val pieceVertex = Random.nextInt(minIndex, maxIndex)
        // The second shape's vertex argument is shifted by +2 or -1 and wrapped into 5..8. So 7+2
        // becomes 5, 8+2 becomes 6 and 5-1 becomes 8, which means it always differs from the
        // first.
        val next = if (Random.nextBoolean()) 2 else -1
        // 保证不会重合
        val otherPuzzleVertex = (pieceVertex + next).let {
            if (it >= maxIndex) {
                it % maxIndex + minIndex
            } else if (it < minIndex) {
                maxIndex - 1
            } else {
                it
            }
        }
        // Both shapes share y, so only their x and vertex count tell them apart.
        val puzzlePath = ShapeUtils.createPolygonPath(pieceVertex, firstX, y, padding)
        val path2 = ShapeUtils.createPolygonPath(otherPuzzleVertex, otherX, y, padding)
        // Shade and white outline are drawn for both slots, so the background shows two candidate
        // holes.
        canvas.drawPath(puzzlePath, shadePaint)
        canvas.drawPath(puzzlePath, strokePaint)

        canvas.drawPath(path2, shadePaint)
        canvas.drawPath(path2, strokePaint)

        // 拼图图片
        puzzleBitmap =
            Bitmap.createBitmap(drawable.width, drawable.height, Bitmap.Config.ARGB_8888)
        puzzleBitmap.density = Bitmap.DENSITY_NONE
        val puzzleCanvas = Canvas(puzzleBitmap)
        // Only the region inside puzzlePath is copied, so the piece bitmap is transparent
        // elsewhere. The outline is drawn after restore, so it is not clipped.
        puzzleCanvas.save()
        puzzleCanvas.clipPath(puzzlePath)
        // 绘制拼图图片
        puzzleCanvas.drawBitmap(drawable, 0f, 0f, null)
        puzzleCanvas.restore()
        // 绘制轮廓
        puzzleCanvas.drawPath(puzzlePath, strokePaint)
    }

    /**
     * 初始化拼图位置
     */
    suspend fun initPuzzle() {
        // Decoding and drawing run on Dispatchers.Default; only invalidate switches back to Main.
        withContext(Dispatchers.Default) {
            verifyX = UiUtil.dp2px(context, 12F).toFloat()
            drawPuzzle()
            withContext(Dispatchers.Main) {
                invalidate()
            }
        }
    }


    /**
     * 按下拖动
     */
    fun dragBy(delta: Float) {
        verifyX += delta
        // A move that would push verifyX past the background width minus twice padding is undone
        // and ignored.
        if (verifyX > bgBitmap.width - padding * 2) {
            verifyX -= delta
            return
        }

        currentX += delta
        // The piece cannot go left of startX; both values are rolled back so they stay in step.
        if (currentX < startX) {
            verifyX -= delta
            currentX -= delta
            return
        }
        AppLog.debug(tag, "moveDelt=$delta, currenX=$currentX，verifyX=$verifyX")
        invalidate()
    }

    /**
     * 拖拽松开校验位置
     */
    fun verifyPosition(onEnd: () -> Unit) {
        // 两次校验间隔过短，按操作过于频繁处理
        val currentTime = System.currentTimeMillis()
        // Too-frequent releases fail without a position check and leave lastVerifyTime unchanged.
        // onFailure fires at once, and the piece returns after 567 ms.
        if (currentTime - lastVerifyTime <= minInterval) {
            reportVerifyStat(mutableMapOf("verify_fail_reason" to "operation_too_frequent"))
            // With no lifecycle owner found, the safe calls skip the launch, so neither onEnd nor
            // the return animation runs.
            findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                delay(567)
                onEnd.invoke()
                animateBackToStart()
            }
            callback?.onFailure()
            return
        }
        lastVerifyTime = System.currentTimeMillis()
        AppLog.debug(tag, "verifyX=${verifyX},puzzleX=${puzzleX}")
        // Success only calls onSuccess: no stat is reported, and the piece stays where it was
        // dropped.
        if (abs(verifyX - puzzleX) < tolerance) {
            callback?.onSuccess()
        } else {
            // 拼图校验失败，增加拼图图片回弹效果
            val waveAnimator = ValueAnimator.ofFloat(
                currentX,
                currentX + 62,
                currentX + 62 - 102,
                currentX + 62 - 102 + 53,
                currentX + 62 - 102 + 53 - 13
            )
            // Keyframes are offsets in raw pixels: +62, -40, +13, then 0, so the shake ends where
            // the drag stopped.
            waveAnimator.addUpdateListener { animation ->
                currentX = animation.animatedValue as Float
                invalidate()
            }
            waveAnimator.interpolator = c_2()
            waveAnimator.duration = 400
            waveAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    // After the 400 ms shake, this waits 567 ms, runs onEnd, then slides back to
                    // startX, inside the view tree's lifecycle scope.
                    this@PuzzleVerifyView.findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                        delay(567)
                        onEnd.invoke()
                        animateBackToStart()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}

            })
            waveAnimator.start()
            // onFailure is called as the shake starts, not after it.
            callback?.onFailure()
            reportVerifyStat(mutableMapOf("verify_fail_reason" to "verify_position_fail"))
        }

    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn until initPuzzle has built both bitmaps.
        if (!::bgBitmap.isInitialized || !::puzzleBitmap.isInitialized) return
        canvas.drawBitmap(bgBitmap, 0f, 0f, null)
        // The piece shares the background's coordinates, so it only shifts horizontally by
        // currentX.
        canvas.drawBitmap(puzzleBitmap, currentX, 0f, null)
    }

    fun setJumpTag(tag: String?) {
        // A null tag keeps the previous jumpTag.
        if (tag != null) {
            this.jumpTag = tag
        }
    }

    fun setVerifyCallBack(verifyCallback: VerifyCallback) {
        // Same effect as assigning the public callback property.
        this.callback = verifyCallback
    }
}
