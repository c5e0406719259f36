/*
 * Handles the picture verification step. buildPictureVerifyRequest wraps an explicit intent for
 * the verification activity in a start event with request code 101. pictureVerifyResult turns a
 * result code into a one-shot flow with a single event.
 */
package com.oplus.appdetail.model.guide.repository.identity

import android.content.Intent
import com.nearme.common.util.AppUtil
import id.ActivityStartEvent
import id.AuthenticateEvent
import id.ErrorEvent
import id.SuccessAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class PictureVerifyRepository {

    fun pictureVerifyResult(resultCode: Int): Flow<AuthenticateEvent> {
        return flow {
            // Only result code 1 counts as success; any other code becomes an ErrorEvent carrying
            // that code.
            val event: AuthenticateEvent = when (resultCode) {
                1 -> SuccessAction
                else -> ErrorEvent(resultCode, "picture verify fail!")
            }
            emit(event)
        }
    }

    fun buildPictureVerifyRequest(extJumpTag: String): AuthenticateEvent {
        val intent = Intent().setClassName(AppUtil.getAppContext(), "com.oplus.appdetail.model.guide.repository.identity.PictureVerifyActivity")
        intent.putExtra("extJumpTag", extJumpTag)
        return ActivityStartEvent(intent, 101)
    }

    companion object
}
