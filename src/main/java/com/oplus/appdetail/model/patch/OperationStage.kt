package com.oplus.appdetail.model.patch

/**
 * 补丁安装的阶段
 */
enum class OperationStage {
    /**
     * 初始阶段
     */
    INITIAL_STAGE,
    /**
     * 检查读取权限
     */
    CHECK_READ_PERM,
    /**
     * 生成目标包的digest
     */
    GENERATE_DIGEST,
    /**
     * 检查网络
     */
    CHECK_NETWORK,
    /**
     * 请求服务器差异包
     */
    QUERY_PATCH,
    /**
     * 下载服务器差异包
     */
    DOWNLOAD_PATCH,
    /**
     * 差异包合包
     */
    MERGE_PATCH
}
