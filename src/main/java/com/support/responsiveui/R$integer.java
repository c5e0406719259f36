/*
 * Lists the identifiers of integer resources for column counts, grid columns and extend-hierarchy
 * weights and widths, for reading through Resources.getInteger. The numeric suffix in a name such
 * as inner_responsive_ui_column_12 is part of the name only. The constant holds the resource
 * identifier 2131361828, not the number 12.
 */
package com.support.responsiveui;

public final class R$integer {
    public static final int inner_responsive_ui_column_12 = 2131361828;
    public static final int inner_responsive_ui_column_2 = 2131361829;
    public static final int inner_responsive_ui_column_4 = 2131361830;
    public static final int inner_responsive_ui_column_8 = 2131361831;
    public static final int inner_responsive_ui_extend_hierarchy_parent_width_300 = 2131361832;
    public static final int inner_responsive_ui_extend_hierarchy_parent_width_360 = 2131361833;
    public static final int layout_grid_column_12 = 2131361834;
    public static final int layout_grid_column_4 = 2131361835;
    public static final int layout_grid_column_8 = 2131361836;
    public static final int responsive_ui_column_count = 2131361894;
    public static final int responsive_ui_extend_hierarchy_child_weight = 2131361895;
    public static final int responsive_ui_extend_hierarchy_parent_weight = 2131361896;

    private R$integer() {
    }
}
