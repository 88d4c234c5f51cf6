/*
 * Holds an application record decoded with kotlinx.serialization, mapping snake_case JSON keys to
 * properties; only id and originalContent have no default, so every other key may be absent from
 * the JSON.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// 种草申请响应
@Serializable
data class ShoppingApplicationResponse(
    @SerialName("id") val id: Int,
    @SerialName("recommend_reason") val recommendReason: String? = null,
    @SerialName("original_content") val originalContent: String,
    @SerialName("audit_status") val auditStatus: Int? = null,
    @SerialName("reject_reason") val rejectReason: String? = null,
    @SerialName("seed_product") val seedProduct: SeedProduct? = null,
    @SerialName("created_at") val createdAt: String? = null
) {
    /**
     * A reply without audit_status decodes auditStatus to null, which matches none of these codes.
     */
    companion object {
        const val AUDIT_PENDING = 1  // 在审
        const val AUDIT_LISTED = 2   // 上架
        const val AUDIT_INVALID = 3  // 无效
    }
}
