/*
 * Builds the system intent that asks the user to confirm the device password, and maps the
 * activity result back to an authentication event. The ActivityResultEvent carries the intent with
 * request code 100. The result code received for it goes to screenPswVerifyResult, whose one-item
 * flow emits SuccessAction only for RESULT_OK and FailureAction otherwise.
 */
package com.oplus.appdetail.model.guide.repository.identity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import com.nearme.common.util.AppUtil
import id.ActivityResultEvent
import id.AuthenticateEvent
import id.CancelEvent
import id.FailureAction
import id.SuccessAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ScreenLockPswVerifyRepo {
    companion object{
        const val REQUEST_CODE_CONFIRM_PASSWORD = 100
    }

    fun buildVerifyIntent() : AuthenticateEvent{
        val intent = Intent()
        intent.action = "android.app.action.CONFIRM_DEVICE_CREDENTIAL"
        intent.putExtra("confirm_only_password", true)
        // When no activity handles the action, CancelEvent is returned, so no intent that cannot
        // be launched is handed out.
        if(AppUtil.getAppContext().packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) ==null){
            Log.d("ScreenLockPswVerifyRepo", "can not find CONFIRM_DEVICE_CREDENTIAL exception")
            return CancelEvent
        }
        return ActivityResultEvent(intent, REQUEST_CODE_CONFIRM_PASSWORD)
    }

    fun screenPswVerifyResult(resultCode: Int): Flow<AuthenticateEvent> = flow {
        emit(if(resultCode == Activity.RESULT_OK) SuccessAction else FailureAction)
    }

}
