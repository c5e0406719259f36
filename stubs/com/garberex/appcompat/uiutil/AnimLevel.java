// Stand-in for the maker's UI library animation level (how rich the dialog/panel animations are).
package com.garberex.appcompat.uiutil;

public enum AnimLevel {
    LOW, MID, MID_END, HIGH
}
