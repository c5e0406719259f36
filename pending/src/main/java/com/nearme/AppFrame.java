/*
 * Single-constant enum acting as a process-wide instance; get returns it, and getPermissionService
 * hands out PermissionService's singleton as a VerifyCallback.
 */
package com.nearme;

import com.nearme.permission.PermissionService;
import com.nearme.permission.VerifyCallback;

/**
 * Represents the kernel of framework.
 */
public enum AppFrame {
    INSTANCE,
    ;

    public static AppFrame get() {
        return INSTANCE;
    }



    public VerifyCallback getPermissionService() {
        return PermissionService.getSingleton();
    }

}
