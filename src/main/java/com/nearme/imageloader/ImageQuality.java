/*
 * Image decode quality levels, from LOW through DEFAULT to HIGH.
 */
package com.nearme.imageloader;

/**
 * Decode quality of an image: LOW decodes with 2 bytes per pixel (RGB_565), the others with 4.
 */
public enum ImageQuality {
    LOW, DEFAULT, HIGH
}
