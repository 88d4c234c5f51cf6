/*
 * Holds temporary access-key credentials with a security token and expiry, plus the storage
 * location they apply to, decoded from snake_case JSON.
 */
package com.welbenex.vision.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only cdn_domain may decode from a JSON null; every other field needs a non-null value.
 */
@Serializable
data class StsCredentials(
  @SerialName("access_key_id") val accessKeyId: String,
  @SerialName("access_key_secret") val accessKeySecret: String,
  @SerialName("security_token") val securityToken: String,
  @SerialName("expiration") val expiration: String,
  @SerialName("bucket") val bucket: String,
  @SerialName("endpoint") val endpoint: String,
  @SerialName("region") val region: String,
  @SerialName("dir") val dir: String,
  @SerialName("cdn_domain") val cdnDomain: String?,
)
