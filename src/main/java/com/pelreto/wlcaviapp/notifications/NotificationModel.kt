/*
 * Display content for one notification; subtitle and params are optional.
 */
package com.pelreto.wlcaviapp.notifications

data class NotificationModel(
    val title: String,
    val subtitle: String?,
    val message: String,
    val params: String?,
)
