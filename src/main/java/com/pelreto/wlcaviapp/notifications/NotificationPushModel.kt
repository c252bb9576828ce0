/*
 * Gson model of a push message's id and its deep link target and type.
 */
package com.pelreto.wlcaviapp.notifications

import com.google.gson.annotations.SerializedName

data class NotificationPushModel(
    @SerializedName("message_id") val message_id: String,
    @SerializedName("deep_link") val deep_link: String,
    @SerializedName("deep_link_type") val deep_link_type: String,
)
