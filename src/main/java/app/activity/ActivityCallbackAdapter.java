/*
 * Gives Activity lifecycle listeners empty bodies for all fourteen pre and post hooks of
 * Application.ActivityLifecycleCallbacks, so a subclass overrides only the hooks it needs. The
 * seven core callbacks (created, started, resumed, paused, stopped, save state, destroyed) are not
 * implemented here and stay abstract, so every concrete subclass must still supply them.
 */
package app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ActivityCallbackAdapter implements Application.ActivityLifecycleCallbacks {
    /**
     * The pre and post hooks exist on the platform only from API level 29, which is why each one
     * carries the NewApi suppression; older devices never call them.
     */
    @Override
    @SuppressLint({"NewApi"})
    public void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onActivityPostDestroyed(@NonNull Activity activity) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onActivityPostPaused(@NonNull Activity activity) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onActivityPostResumed(@NonNull Activity activity) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onActivityPostSaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onActivityPostStarted(@NonNull Activity activity) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onActivityPostStopped(@NonNull Activity activity) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onActivityPreDestroyed(@NonNull Activity activity) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onActivityPrePaused(@NonNull Activity activity) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onActivityPreResumed(@NonNull Activity activity) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onActivityPreSaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onActivityPreStarted(@NonNull Activity activity) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onActivityPreStopped(@NonNull Activity activity) {
    }
}
