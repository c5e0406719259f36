package com.heytap.cdo.security.domain;

/**
 * One issue of an app.
 */
public class IssueDto {
}
