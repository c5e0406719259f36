/*
 * Runs a slide-to-fit picture check: a seek bar drives a puzzle view, and when the user lets go,
 * the puzzle view checks the position and reports success or failure through a callback. onCreate
 * sets up the puzzle inside a lifecycle coroutine and wires the listeners only at the end of it,
 * after initPuzzle has returned. On success a fading overlay appears, the result is recorded and
 * the screen closes a second later. On failure a message appears and reverts after three seconds.
 * finish sets RESULT_OK every time and carries the stored result, which is 1 after success and 0
 * otherwise.
 */
package com.oplus.appdetail.model.guide.repository.identity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.animation.c_2
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.base.activity.BaseActivity
import databinding.ActivityPictureVerifyBinding
import app.detail.util.UiUtil
import widget.ButtonHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PictureVerifyActivity : BaseActivity() {
    private lateinit var activityBinding: ActivityPictureVerifyBinding
    private lateinit var verifyDes: TextView
    /**
     * Rest position the bar is reset to and animated back to; nothing in the shown code changes it
     * from 0.
     */
    private var targetProgress: Int = 0
    /**
     * Stays 0 until onSuccess sets it to 1, and finish sends it back as the
     * "picture_verify_success" extra.
     */
    private var verifyResult: Int = 0
    /**
     * The bar's range is in pixels, taken from 288 dp; on a screen density of 3 the max is 864.
     */
    private val maxProgress = UiUtil.dp2px(AppUtil.getAppContext(), 288f)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityBinding = DataBindingUtil.setContentView(this, R.layout.activity_picture_verify)
        enableCustomStatusBar()
        // The steps in this block run in order after initPuzzle returns, so verifyDes is assigned
        // and the listeners are attached only then.
        lifecycleScope.launch {
            activityBinding.puzzleVerifyView.initPuzzle()
            activityBinding.puzzleVerifyView.setJumpTag(intent.getStringExtra("extJumpTag"))
            verifyDes = findViewById(R.id.verify_desc)
            activityBinding.seekBar.max = maxProgress
            activityBinding.seekBar.progress = targetProgress
            activityBinding.seekBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            ButtonHelper.setup(activityBinding.refreshButton)
            setListener()
        }

        // This has to come after the binding is assigned, because the override reads
        // activityBinding.toolbar.
        updateBackgroundOnConfigChange()

        activityBinding.toolbar.findViewById<ImageButton>(R.id.search_nav_button)?.let {
            it.layoutParams.width = UiUtil.dp2px(this, 48f)
        }
    }

    /**
     * Only replaces the failure text. A new drag or the 3-second timer brings back the guide text,
     * and any other text is left unchanged.
     */
    private fun updateVerifyDesc() {
        if (verifyDes.text == resources.getText(R.string.verify_failed)) {
            verifyDes.text = resources.getText(R.string.verify_guide)
            verifyDes.setTextColor(resources.getColor(R.color.md_black_6f))
        }
    }

    /**
     * Showing fades the three success views in together over 300 ms. Hiding sets them to INVISIBLE
     * at once, so they keep their layout space.
     */
    private fun updateControlsVisibility(visible: Boolean) {
        if (visible) {
            activityBinding.successBackground.visibility = View.VISIBLE
            activityBinding.successIcon.visibility = View.VISIBLE
            activityBinding.successText.visibility = View.VISIBLE

            val bottomViewAnimator = ObjectAnimator.ofFloat(activityBinding.successBackground, "alpha", 0f, 1f)
            val switchAnimator = ObjectAnimator.ofFloat(activityBinding.successIcon, "alpha", 0f, 1f)
            val seekbarAnimator = ObjectAnimator.ofFloat(activityBinding.successText, "alpha", 0f, 1f)

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(bottomViewAnimator, switchAnimator, seekbarAnimator)
            animatorSet.duration = 300
            animatorSet.start()
        } else {
            activityBinding.successBackground.visibility = View.INVISIBLE
            activityBinding.successIcon.visibility = View.INVISIBLE
            activityBinding.successText.visibility = View.INVISIBLE
        }
    }

    private fun setListener() {
        // Bind seekbar and puzzle piece
        activityBinding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var lastProgress = -1
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user changes move the piece, by the step times 0.83; going from 100 to 110
                // drags it 8.3. lastProgress also follows programmatic resets and the snap-back
                // animation, so the next user step starts from where the bar really is.
                if (lastProgress != progress && fromUser) {
                    activityBinding.puzzleVerifyView.dragBy((progress - lastProgress) * 0.83f)
                }
                lastProgress = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                updateVerifyDesc()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Letting go at the rest position skips verification.
                if (seekBar.progress == targetProgress) return
                // The bar stays disabled until verifyPosition runs this lambda. The lambda
                // animates the bar back to targetProgress over 267 ms and then enables it again.
                // The animated updates are not fromUser, so they do not drag the piece.
                activityBinding.seekBar.isEnabled = false
                activityBinding.puzzleVerifyView.verifyPosition {
                    val valueAnimator = ValueAnimator().apply {
                        setIntValues(activityBinding.seekBar.progress, targetProgress)
                        addUpdateListener {
                            activityBinding.seekBar.progress = it.animatedValue as Int
                        }
                        interpolator = c_2()
                        duration = 267
                    }
                    valueAnimator.start()
                    activityBinding.seekBar.isEnabled = true
                }
            }
        })

        activityBinding.puzzleVerifyView.callback = object : VerifyCallback {
            override fun onFailure() {
                verifyDes.text = resources.getText(R.string.verify_failed)
                verifyDes.setTextColor(resources.getColor(R.color.material_green))

                // Waits 3 s off the main thread, then goes back to Main, since updateVerifyDesc
                // touches views.
                lifecycleScope.launch(Dispatchers.Default) {
                    delay(3_000L)
                    withContext(Dispatchers.Main) {
                        updateVerifyDesc()
                    }
                }
            }

            override fun onSuccess() {
                verifyResult = 1
                updateControlsVisibility(true)
                // After 1 s it closes through onBackPressed, so finish returns a result of 1.
                lifecycleScope.launch(Dispatchers.Default) {
                    delay(1_000L)
                    withContext(Dispatchers.Main) {
                        onBackPressed()
                    }
                }
            }
        }

        // Rebuilds the puzzle in a coroutine, puts the bar back at once and hides the success
        // overlay. Setting progress here is not fromUser, so the piece is not moved.
        activityBinding.refreshButton.setOnClickListener {
            lifecycleScope.launch { activityBinding.puzzleVerifyView.initPuzzle() }
            activityBinding.seekBar.progress = targetProgress
            updateControlsVisibility(false)
        }

        activityBinding.toolbar.setNavigationOnClickListener {
            handleNavigationClick(it)
        }
    }

    private fun handleNavigationClick(v: View) {
        onBackPressed()
    }

    /**
     * Back, toolbar navigation and success all reach this point. So the caller gets RESULT_OK
     * whether or not the check passed, and must read the extra to know the outcome.
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra("picture_verify_success", verifyResult)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finish()
        // Runs after finish, so the closing screen uses the edge exit animation and nothing
        // animates in.
        this.overridePendingTransition(0, R.anim.anim_edge_activity_exit)
    }

    override fun updateBackgroundOnConfigChange() {
        super.updateBackgroundOnConfigChange()
        // Pushes the toolbar below the status bar; nothing changes if the params are not margin
        // params.
        val layoutParams = activityBinding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams
        layoutParams?.topMargin = UiUtil.getStatusBarHeight(this)
    }
}
