package com.heytap.cdo.security.domain.customapp;

/**
 * The base data of a custom app.
 */
public class AppBase {
}
