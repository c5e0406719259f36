/*
 * Declares RiskRequestBase, an empty sealed class with no members.
 */
package com.oplus.appdetail.modelv2.riskDialog.netrequest

sealed class RiskRequestBase
