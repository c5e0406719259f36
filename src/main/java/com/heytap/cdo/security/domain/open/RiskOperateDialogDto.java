/*
 * Describes a risk dialog as an id, a code, a title, a description and two image strings, one
 * bright and one dark, each protostuff-tagged and set through unchecked accessors;
 * RiskFineResultDto carries it.
 */
package com.heytap.cdo.security.domain.open;

import io.protostuff.Tag;

public class RiskOperateDialogDto {

    /**
     * dialogId is a long defaulting to 0 when unset; nothing here treats 0 as absent.
     */
    @Tag(1)
    private long dialogId;
    @Tag(2)
    private String dialogCode;
    @Tag(3)
    private String dialogTitle;
    /**
     * The bright image has tag 4 and the dark image tag 6, with the description at 5 between them;
     * these numbers must stay fixed even if the fields are reordered.
     */
    @Tag(4)
    private String dialogImageBright;
    @Tag(5)
    private String dialogDesc;
    @Tag(6)
    private String dialogImageDark;

    /**
     * @return dialogId
     */
    public long getDialogId() {
        return dialogId;
    }

    /**
     * 设置dialogId
     *
     * @param dialogId dialogId
     */
    public void setDialogId(long dialogId) {
        this.dialogId = dialogId;
    }

    /**
     * @return dialogCode
     */
    public String getDialogCode() {
        return dialogCode;
    }

    /**
     * 设置dialogCode
     *
     * @param dialogCode dialogCode
     */
    public void setDialogCode(String dialogCode) {
        this.dialogCode = dialogCode;
    }

    /**
     * @return dialogTitle
     */
    public String getDialogTitle() {
        return dialogTitle;
    }

    /**
     * 设置dialogTitle
     *
     * @param dialogTitle dialogTitle
     */
    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    /**
     * @return dialogImageBright
     */
    public String getDialogImageBright() {
        // Either image getter may return null, its default, when only one variant was set;
        // choosing between bright and dark is left to callers.
        return dialogImageBright;
    }

    /**
     * 设置dialogImageBright
     *
     * @param dialogImageBright dialogImageBright
     */
    public void setDialogImageBright(String dialogImageBright) {
        this.dialogImageBright = dialogImageBright;
    }

    /**
     * @return dialogDesc
     */
    public String getDialogDesc() {
        return dialogDesc;
    }

    /**
     * 设置dialogDesc
     *
     * @param dialogDesc dialogDesc
     */
    public void setDialogDesc(String dialogDesc) {
        this.dialogDesc = dialogDesc;
    }

    /**
     * @return dialogImageDark
     */
    public String getDialogImageDark() {
        return dialogImageDark;
    }

    /**
     * 设置dialogImageDark
     *
     * @param dialogImageDark dialogImageDark
     */
    public void setDialogImageDark(String dialogImageDark) {
        this.dialogImageDark = dialogImageDark;
    }

    /**
     * Lists fields in declaration order, which matches their tag numbers 1 to 6.
     */
    @Override
    public String toString() {
        return "RiskOperateDialogDto{" +
                "dialogId=" + dialogId +
                ", dialogCode='" + dialogCode + '\'' +
                ", dialogTitle='" + dialogTitle + '\'' +
                ", dialogImageBright='" + dialogImageBright + '\'' +
                ", dialogDesc='" + dialogDesc + '\'' +
                ", dialogImageDark='" + dialogImageDark + '\'' +
                '}';
    }
}
