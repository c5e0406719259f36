/*
 * Three icon effects (static, dynamic, and static plus a scan sweep), each carrying a fixed
 * integer code 0, 1 or 2 that getType returns.
 */
package com.oplus.appdetail.model.finish.manager;

public enum IconEffectType {
    /**
     * 静态图标
     */
    NORMAL_STATIC_ICON(0),

    /**
     * 动态图标
     */
    DYNAMIC_ICON(1),

    /**
     * 静态+扫光图标
     */
    STATIC_AND_SCAN_ICON(2);

    private final int type;

    IconEffectType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
