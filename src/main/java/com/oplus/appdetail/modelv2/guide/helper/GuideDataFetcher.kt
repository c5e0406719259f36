/*
 * Two alias names for the guide data source type; code using either one refers to the same type.
 */
package com.oplus.appdetail.modelv2.guide.helper

/**
 * The guide pages name their data source GuideDataFetcher or IGuideDataFetcher: it is
 * [GuideDataSource] (implemented by GuideDataFetcherImpl).
 */
typealias GuideDataFetcher = GuideDataSource

typealias IGuideDataFetcher = GuideDataSource
