// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): a failed check, download or install with its error code.
package com.heytap.upgrade.exception;

public class UpgradeException extends Exception {
    private final int errorCode;

    public UpgradeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public UpgradeException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
