package com.heytap.cdo.security.domain;

/**
 * One app of an app list (recommended apps, app detail list).
 */
public class AppDetail {
}
