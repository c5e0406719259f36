/*
 * Holds a decision as an int guide type plus a flag for jumping straight to the detail page. It is
 * built either empty and filled by setters, or in one step by the two-argument constructor.
 */
package com.heytap.cdo.security.domain;

public class GuideDecision {
    /**
     * 引导类型
     */
    private int guideType;
    /**
     * 是否直接跳转到详情页
     */
    private boolean guideToDetail;

    /**
     * Leaves guideType at 0 and guideToDetail false until the setters run.
     */
    public GuideDecision() {
    }

    public int getGuideType() {
        return guideType;
    }

    public boolean isGuideToDetail() {
        return guideToDetail;
    }

    public void setGuideToDetail(boolean guideToDetail) {
        this.guideToDetail = guideToDetail;
    }

    public void setGuideType(int guideType) {
        this.guideType = guideType;
    }

    @Override
    public String toString() {
        return "GuideDecision{"
                + "guideType=" + guideType
                + ", guideToDetail=" + guideToDetail
                + '}';
    }

    /**
     * Sets both fields at once, with the same result as the empty constructor followed by both
     * setters.
     */
    public GuideDecision(int guideType, boolean guideToDetail) {
        this.guideType = guideType;
        this.guideToDetail = guideToDetail;
    }
}
