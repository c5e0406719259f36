package com.heytap.cdo.security.domain;

/**
 * One app of the authenticated apps list.
 */
public class AuthAppDto {
}
