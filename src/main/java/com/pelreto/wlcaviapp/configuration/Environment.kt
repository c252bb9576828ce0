/*
 * Lists the deployable environments, each paired with its portal base URL; PROD supplies the
 * default value of CURRENT_ENV_URL.
 */
package com.pelreto.wlcaviapp.configuration

enum class Environment(val env: String) {
    PROD("https://portal-app.vendor.example/"),
    STAGE("https://newstage-portal-app.vendor.example"),
    STAGE2("https://stage2-portal-app.vendor.example"),
    STAGE3("https://stage3-portal-app.vendor.example"),
    DEV2("https://dev2-portal-app.vendor.example")
}
