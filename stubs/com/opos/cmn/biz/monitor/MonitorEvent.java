// Stand-in for the ad SDK's monitor event (com.opos, not available; obfuscated builder b_2 kept as
// the app calls it): where in the list the ad was, and for a click where and with what result.
package com.opos.cmn.biz.monitor;

public class MonitorEvent {

    public enum ClickPositionType {
        CLICK_BUTTON,
        IMAGE,
        CLICK_ICON,
        CLICK_CARD,
        OTHER
    }

    public enum ClickResultType {
        APP_SHOP,
        APP_DETAIL,
        WEB_PAGE,
        OTHER
    }

    private final int position;
    private final ClickPositionType clickPositionType;
    private final ClickResultType clickResultType;

    private MonitorEvent(b_2 builder) {
        this.position = builder.position;
        this.clickPositionType = builder.clickPositionType;
        this.clickResultType = builder.clickResultType;
    }

    public int getPosition() {
        return position;
    }

    public ClickPositionType getClickPositionType() {
        return clickPositionType;
    }

    public ClickResultType getClickResultType() {
        return clickResultType;
    }

    /** Builder: b position, c click place, d click result, a build. */
    public static class b_2 {
        private int position;
        private ClickPositionType clickPositionType;
        private ClickResultType clickResultType;

        public b_2 b(int position) {
            this.position = position;
            return this;
        }

        public b_2 c(ClickPositionType type) {
            this.clickPositionType = type;
            return this;
        }

        public b_2 d(ClickResultType type) {
            this.clickResultType = type;
            return this;
        }

        public MonitorEvent a() {
            return new MonitorEvent(this);
        }
    }
}
