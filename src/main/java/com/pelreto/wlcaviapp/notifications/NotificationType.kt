package com.pelreto.wlcaviapp.notifications

// Enum representing different types of notifications
enum class NotificationType {
    /**
     * Decides the channel, intent extras and request code used in showNotification.
     */
    NOTIFICATION_TYPE_REMINDER,
    NOTIFICATION_TYPE_PUSH;
}
