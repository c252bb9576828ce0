/*
 * Parses a push message JSON string into detail models, returned as objects or reserialized as
 * JSON.
 */
package com.pelreto.wlcaviapp.notifications

import com.google.gson.Gson

fun String.convertForegroundPushToNotificationDetailModel(type: String?): NotificationBackgroundDetailModel {
    val messagePush: NotificationPushModel =
        Gson().fromJson(this, NotificationPushModel::class.java)

    return NotificationBackgroundDetailModel(
        type = type,
        messageId = messagePush
    )
}

/**
 * Output shape is
 * {"detail":{"type":…,"messageId":{"message_id":…,"deep_link":…,"deep_link_type":…}}}; Gson omits
 * a null type by default.
 */
fun String.convertNotificationToJson(type: String?): String {
    val detailModel = convertForegroundPushToNotificationDetailModel(type)
    return Gson().toJson(
        NotificationBackgroundDetailJsonModel(
            detail = detailModel
        )
    )
}
