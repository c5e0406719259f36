/*
 * Event types of an identity verification. Singleton objects stand for outcomes with no data.
 * Classes carry what the page needs to act, such as an Intent with a request code, or a biometric
 * prompt with its callback. These are plain classes, not data classes, so two events with equal
 * fields are still unequal. The base class is abstract rather than sealed, so when-expressions
 * over it need an else branch.
 */
package id

import android.content.Intent
import androidx.biometric.BiometricPrompt

/**
 * Events of an identity verification, emitted by the verify repositories and handled by the page
 * that asked for the verification.
 */
abstract class AuthenticateEvent

/** The verification passed. */
object SuccessAction : AuthenticateEvent()

/** The user cancelled or the verification failed without an error. */
object FailureAction : AuthenticateEvent()

/** No verify mode could be used. */
object CancelEvent : AuthenticateEvent()

/** Verification is not available. */
object UnavailableEvent : AuthenticateEvent()

/** The verification ended with an error. */
class ErrorEvent(val code: Int, val msg: String) : AuthenticateEvent() {
    /**
     * Returns the same string as msg under the name message.
     */
    val message: String get() = msg
}

/** The verification failed with details from the verifying SDK. */
class DetailedFailureEvent(val code: Int, val msg: String, val detail: String) : AuthenticateEvent()

/** A page must be started for its result (screen lock password). */
class ActivityResultEvent(val intent: Intent, val requestCode: Int) : AuthenticateEvent()

/** A page must be started (picture verification), its result comes back under requestCode. */
class ActivityStartEvent(val intent: Intent, val requestCode: Int) : AuthenticateEvent()

/** A biometric prompt must be shown with this info and callback. */
class BiometricEvent(
    val promptInfo: BiometricPrompt.PromptInfo,
    val callback: BiometricPrompt.AuthenticationCallback
) : AuthenticateEvent()

/** A guide page must be shown before verifying. */
class GuideEvent(val intent: Intent, val requestCode: Int) : AuthenticateEvent()
