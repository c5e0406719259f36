package com.heytap.cdo.security.domain;

/**
 * One item of an inner diff request.
 */
public class AppInnerDiffReqItem {
}
