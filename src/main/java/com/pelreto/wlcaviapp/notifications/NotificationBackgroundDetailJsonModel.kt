/*
 * Gson wrapper that nests a push detail under a top-level "detail" key.
 */
package com.pelreto.wlcaviapp.notifications

import com.google.gson.annotations.SerializedName

data class NotificationBackgroundDetailJsonModel(
    @SerializedName("detail") val detail: NotificationBackgroundDetailModel
)
