/*
 * Gson model pairing a push type string, which may be null, with the parsed push message,
 * serialized under "messageId".
 */
package com.pelreto.wlcaviapp.notifications

import com.google.gson.annotations.SerializedName

data class NotificationBackgroundDetailModel(
    @SerializedName("type") val type: String?,
    @SerializedName("messageId") val messageId: NotificationPushModel
)
