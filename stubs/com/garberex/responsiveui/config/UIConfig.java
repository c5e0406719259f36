// Stand-in for the maker's responsive-UI library UIConfig: the window's fold status.
package com.garberex.responsiveui.config;

public class UIConfig {
    public enum Status {
        FOLD, UNFOLD, UNKNOWN
    }

    private final Status status;
    private final int widthDp;

    public UIConfig(Status status, int widthDp) {
        this.status = status;
        this.widthDp = widthDp;
    }

    public Status getStatus() {
        return status;
    }

    public int getWidthDp() {
        return widthDp;
    }
}
