package com.oplus.appdetail.model.guide.safeguard

/**
 * Risk kinds a guide card can show, plus NO_RISK and DEFAULT.
 */
enum class SuperGuardGuidCardType {

    INVOLVED_FRAUD, // 涉诈

    MALICIOUS_JUMP, // 恶意跳转

    BUNDLE_INDUCTION, // 捆绑诱导

    UNKNOWN_CHANNEL, // 未知渠道

    ABUSE_PRIVILEGES,

    NO_RISK, // 超级防护无风险

    DEFAULT

}
