package com.oplus.appdetail.model.cancel

import com.heytap.cdo.card.domain.dto.ViewLayerWrapDto

/**
 * 取消安装状态
 *
 * 使用 sealed class 定义三种状态：
 * - Idle: 初始状态
 * - RequestResponse: 请求成功，收到服务端响应
 * - RequestError: 请求失败，接口出错
 */
sealed class CancelState {

    /**
     * 初始状态
     */
    object Idle : CancelState()

    /**
     * 请求成功状态
     * - 收到服务端响应，包含 viewLayerDto
     *
     * @property viewLayerDto 服务端返回的视图层数据
     */
    data class RequestResponse(val viewLayerDto: ViewLayerWrapDto) : CancelState() {
        /**
         * Same form a data class would generate, so logging this state prints the whole
         * viewLayerDto through its own toString.
         */
        override fun toString(): String {
            return "RequestResponse(viewLayerDto=$viewLayerDto)"
        }
    }

    /**
     * 请求失败状态
     *
     * @property errorCode 错误码
     */
    data class RequestError(val errorCode: Int) : CancelState() {
        override fun toString(): String {
            return "RequestError(errorCode=$errorCode)"
        }
    }
}
