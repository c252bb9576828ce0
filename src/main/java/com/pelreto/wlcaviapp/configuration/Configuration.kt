/*
 * Global configuration: a fixed web app host constant and the mutable current environment URL,
 * which starts at PROD.
 */
package com.pelreto.wlcaviapp.configuration

const val WEBAPP_HOST = "demo-webapp-host"

var CURRENT_ENV_URL: String = Environment.PROD.env
