/*
 * Plain enum of seven constants with no fields or methods; DEFAULT is the single-link case.
 */
package com.nearme.thor.core.api.connection;

/**
 * Which network links a download may use: the default link, or several at once (two cellular
 * links, cellular + Wi-Fi, two Wi-Fi links, ...).
 */
public enum NetChannelType {
    DEFAULT,
    DUAL_NET,
    DUAL_WIFI,
    DUAL_CELL,
    DUAL_CELL_WIFI,
    DUAL_CELL_DUAL_WIFI,
    TREBLE_NET
}
