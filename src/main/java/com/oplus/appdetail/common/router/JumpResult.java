/*
 * Holds the outcome of one jump attempt: an integer status code, a result text, a target
 * description and an optional map of extra string values. The result text and the target info can
 * be built up in stages. Each update call puts the new non-empty piece in front, joined with "-",
 * so the latest piece reads first. isSuccess only checks for status 200 and does not look at the
 * "1"/"2" string codes below.
 */
package com.oplus.appdetail.common.router;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class JumpResult implements Serializable {

    public static final String SUCCESS = "1";
    public static final String FAILED = "2";

    /**
     * Detailed codes take the form "group/reason", where the first part matches SUCCESS or FAILED.
     */
    public static final String SUCCESS_APP_HOME = "1/1";

    public static final String FAILED_EXCEPTION = "2/1";
    public static final String FAILED_URL_NULL = "2/2";
    public static final String FAILED_URL_ILLEGAL = "2/3";
    public static final String FAILED_TARGET_NULL = "2/4";
    public static final String FAILED_TARGET_NON_EXISTENT = "2/5";
    public static final String FAILED_TARGET_CAN_NOT_LAUNCH = "2/6";

    public static final String KEY_EXCEPTION = "key_exception";

    public static final String CONNECTOR = "-";

    private static final String TARGET_SEPARATOR = "/";

    /**
     * isSuccess treats only the value 200 as success.
     */
    private int statusCode;
    private String resultContent;
    private String targetInfo;
    private Map<String, String> ext;

    public JumpResult(int statusCode, String resultContent) {
        this.statusCode = statusCode;
        this.resultContent = resultContent;
    }

    public Map<String, String> getExt() {
        return ext;
    }

    /**
     * Returns null in two cases: no extras were ever set, or the key is absent.
     */
    public String getExtValue(String key){
        if (ext == null){
            return null;
        }
        return ext.get(key);
    }

    public String getResultContent() {
        return resultContent;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTargetInfo() {
        return targetInfo;
    }

    public boolean isSuccess() {
        return getStatusCode() == 200;
    }

    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    /**
     * The map is created on first use, so getExt stays null until this method or setExt runs.
     * After setExt(null), the next call creates a fresh map.
     */
    public void setExtElement(String key, String value){
        if (this.ext == null){
            this.ext = new HashMap<>();
        }
        this.ext.put(key, value);
    }

    public void setResultContent(String resultContent) {
        this.resultContent = resultContent;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setTargetInfo(String targetInfo) {
        this.targetInfo = targetInfo;
    }

    /**
     * A null or empty argument is ignored. Otherwise the argument is prepended: if the content is
     * "2/3", updating with "2/1" gives "2/1-2/3".
     */
    public void updateResultContent(String resultContent) {
        if (TextUtils.isEmpty(resultContent)) {
            return;
        }
        if (TextUtils.isEmpty(this.resultContent)) {
            setResultContent(resultContent);
        } else {
            this.resultContent = resultContent + CONNECTOR + this.resultContent;
        }

    }

    /**
     * Uses the same prepend rule as updateResultContent, with "-" as the joiner.
     */
    public void updateTargetInfo(String targetInfo) {
        if (TextUtils.isEmpty(targetInfo)) {
            return;
        }
        if (TextUtils.isEmpty(this.targetInfo)) {
            setTargetInfo(targetInfo);
        } else {
            this.targetInfo = targetInfo + CONNECTOR + this.targetInfo;
        }


    }

    /**
     * Replaces any earlier target info instead of prepending to it. Null parts become the text
     * "null", so ("a", null, "c") gives "a/null/c".
     */
    public void setTargetInfo(String first, String second, String third) {
        this.targetInfo = first + TARGET_SEPARATOR + second + TARGET_SEPARATOR + third;
    }
}
