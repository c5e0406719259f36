/*
 * Lists resource categories, each tied to an integer code. index() gives the code for a constant,
 * and valueOf(int) maps a code back to a constant.
 */
package com.nearme.thor.app.model;

public enum ResourceType {

    APP(7),
    GAME(8),
    THEME(9),
    RING(11),
    WALLPAPER(12),
    MOBILE_RING(13),
    FONT(14),
    OBB(15),
    PROFILE(16),
    GAME_RESOURCE(17),
    UNKNOW(6);

    private int index;
    private ResourceType(int index){
        this.index = index;
    }

    public int index() {
        return index;
    }
    
    /**
     * Both 9 and 10 map to THEME, but THEME.index() is 9, so 10 does not round-trip:
     * valueOf(10).index() returns 9. Any unlisted code, including UNKNOW's own 6, falls to UNKNOW.
     */
    public static ResourceType valueOf(int index){
        switch (index) {
        case 7:
            return APP;
        case 8:
            return GAME;
        case 9:
        case 10:
            return THEME;
        case 11:
            return RING;
        case 12:
            return WALLPAPER;
        case 13:
            return MOBILE_RING;
        case 14:
            return FONT;
        case 15:
            return OBB;
        case 16:
            return PROFILE;
        case 17:
            return GAME_RESOURCE;
        default:
            return UNKNOW;
        }
    }
}
