/*
 * Runs the identity check that the guide asks for before an install, on a device made to have no
 * screen lock and no biometrics, so the picture puzzle is chosen. The first test builds the
 * presenter on a host activity and confirms that it starts PictureVerifyActivity. It then opens
 * that page, slides the piece onto the gap and feeds the page's result back to the host until a
 * SuccessAction is recorded. The second test slides off the gap, checks that the page stays open
 * with the failure text, and passes its 0 answer to the repository, which gives an ErrorEvent.
 * Private puzzle positions are read by reflection, and the main looper is pumped by polling.
 */
package com.oplus.appdetail.modelv2.verify

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.detail.util.PreferenceHelper2
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.guide.repository.identity.PictureVerifyActivity
import com.oplus.appdetail.model.guide.repository.identity.PuzzleVerifyView
import id.AuthenticateEvent
import id.ErrorEvent
import id.SuccessAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import kotlin.math.roundToInt

/**
 * The guide asks who the user is before the install goes on. With no screen lock and no
 * biometrics the verifier picks the picture puzzle; solving it gives SuccessAction (the install
 * goes on), a wrong answer gives no success.
 */
@RunWith(RobolectricTestRunner::class)
class IdentityVerifyPresenterTest {

    /**
     * Idles the main looper every 20 ms until done() is true or the timeout passes. On a timeout
     * it returns silently, and the assertion that follows decides the result.
     */
    private fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** No screen lock, no biometrics, default order, picture puzzle on (preferences outlive a test). */
    private fun pictureOnlyDevice() {
        val context = AppUtil.getAppContext()
        // The keyguard reports no secure lock and the biometric manager reports that it cannot
        // authenticate, which leaves only the puzzle available.
        shadowOf(context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setIsKeyguardSecure(false)
        (Shadow.extract(context.getSystemService(android.hardware.biometrics.BiometricManager::class.java))
            as ShadowBiometricManager).setCanAuthenticate(false)
        PreferenceHelper2.setString(context, "_key", "")
        PreferenceHelper2.remove(context, "appdetail_key_identity_verify_mode")
        PreferenceHelper2.setBoolean(context, "use_picture_verify", true)
    }

    @After
    fun pictureSwitchBackToDefault() {
        PreferenceHelper2.remove(AppUtil.getAppContext(), "use_picture_verify")
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones,
     * and throws NoSuchFieldException otherwise. The unchecked cast to T fails only where the
     * value is used.
     */
    private fun <T> field(target: Any, name: String): T {
        val f = target.javaClass.getDeclaredField(name)
        f.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return f.get(target) as T
    }

    /** Drags the slider the way a finger does, so that the piece's left edge lands at [targetX]. */
    private fun slideTo(page: PictureVerifyActivity, targetX: Float) {
        val seekBar = page.findViewById<SeekBar>(R.id.seek_bar)
        val puzzle = page.findViewById<PuzzleVerifyView>(R.id.puzzle_verify_view)
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        // the page moves the piece by 0.83 of the slider's change, counted from -1
        val progress = ((targetX - field<Float>(puzzle, "verifyX")) / 0.83f).roundToInt() - 1
        // The listener is called directly, in the order a touch makes: start, a change marked as
        // from the user, then stop. Setting progress keeps the bar's own value equal to what the
        // listener was told.
        listener.onStartTrackingTouch(seekBar)
        listener.onProgressChanged(seekBar, progress, true)
        seekBar.progress = progress
        // a release within 0.5 s of the last check counts as "too frequent"
        Thread.sleep(600)
        // Releasing the slider is what triggers the position check.
        listener.onStopTrackingTouch(seekBar)
    }

    private fun openPuzzle(): PictureVerifyActivity {
        // The extJumpTag matches the tag passed to verifyIdentity in the first test.
        val page = Robolectric.buildActivity(PictureVerifyActivity::class.java,
            Intent().putExtra("extJumpTag", "tag_puzzle")).setup().get()
        val seekBar = page.findViewById<SeekBar>(R.id.seek_bar)
        // the page draws the puzzle off the main thread, then hooks up its slider
        idleUntil { shadowOf(seekBar).onSeekBarChangeListener != null }
        return page
    }

    @Test
    fun solvedPuzzleLetsTheInstallGoOn() {
        pictureOnlyDevice()
        // the guide page makes its presenter before it is created, as a field
        val hostController = Robolectric.buildActivity(FragmentActivity::class.java)
        val host = hostController.get()
        val results = mutableListOf<AuthenticateEvent>()
        val presenter = IdentityVerifyPresenter(host, object : IVerifyResultProcessor {
            override fun processResult(action: Int, result: AuthenticateEvent): Boolean {
                // Every event is recorded, and returning false is the same for all of them.
                results.add(result)
                return false
            }
        })
        // setup() runs only after the presenter exists, the same order as the guide page.
        hostController.setup()
        presenter.verifyIdentity(1, "tag_puzzle", "page_key")
        // The peek leaves the intent in the queue, so the next line can still take it.
        idleUntil { shadowOf(host).peekNextStartedActivityForResult() != null }
        val started = shadowOf(host).nextStartedActivityForResult
        assertNotNull(started)
        assertEquals(PictureVerifyActivity::class.java.name, started.intent.component?.className)

        // the puzzle page, solved
        val page = openPuzzle()
        // The target is the gap's own x, so the piece should land exactly on it.
        slideTo(page, field(page.findViewById<PuzzleVerifyView>(R.id.puzzle_verify_view), "puzzleX"))
        idleUntil { page.isFinishing }
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val answer = shadowOf(page).resultIntent
        assertEquals(1, answer.getIntExtra("picture_verify_success", -1))

        // its answer comes back to the guide: success, the install goes on
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, answer)
        idleUntil { results.any { it === SuccessAction } }
        assertTrue(results.any { it === SuccessAction })
    }

    @Test
    fun wrongPositionIsNotAccepted() {
        val page = openPuzzle()
        val puzzle = page.findViewById<PuzzleVerifyView>(R.id.puzzle_verify_view)
        val gap = field<Float>(puzzle, "puzzleX")
        // well away from the gap, on whichever side has room
        slideTo(page, if (gap > 150f) gap - 60f else gap + 60f)
        // The shorter wait is expected to run out, because the page should not finish.
        idleUntil(1_500) { page.isFinishing }

        assertFalse(page.isFinishing)
        assertEquals(page.getString(R.string.verify_failed),
            page.findViewById<TextView>(R.id.verify_desc).text.toString())
        // leaving now answers "not verified", which the guide takes as a failure
        page.onBackPressed()
        // After back, the page's answer carries 0 in picture_verify_success.
        assertEquals(0, shadowOf(page).resultIntent.getIntExtra("picture_verify_success", -1))
        // runBlocking collects the whole flow and keeps only its last event. The first argument is
        // 0, the value the page just returned.
        val event = kotlinx.coroutines.runBlocking {
            var last: AuthenticateEvent? = null
            com.oplus.appdetail.model.guide.repository.identity.IdentityVerifyRepository()
                .pictureVerifyResult(0, 1, "page_key", "tag_puzzle").collect { last = it }
            last
        }
        assertTrue(event is ErrorEvent)
    }
}
