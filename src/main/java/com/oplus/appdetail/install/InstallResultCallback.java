/*
 * Receives the result of an install operation together with an extra info string.
 */
package com.oplus.appdetail.install;

import app.installer.OperationResult;

/**
 * 监听安装结果的回调
 */
public interface InstallResultCallback {
    void onResult(OperationResult result, String extInfo);
}
