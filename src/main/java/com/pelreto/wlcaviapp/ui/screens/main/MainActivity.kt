/*
 * Hosts one WebView screen and links it to native features: deep links, push and reminder
 * notification clicks, token refresh broadcasts, network status, image picking, calendar events,
 * sharing and environment selection. Each incoming intent becomes a URL load or a notification
 * event; while the activity is starting, click data is kept in fields that the page later reads
 * through the handleLatest callbacks, and when it is already running the JavaScript event is sent
 * at once. Token, environment and reminder work goes to a lazily built MainPresenter, with this
 * activity as its view. The network callback is registered in onResume and removed in onPause, and
 * the token receiver stays registered from loadCurrentEnv until onDestroy.
 */
package com.pelreto.wlcaviapp.ui.screens.main

import android.app.AlertDialog
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import com.pelreto.wlcaviapp.R
import com.pelreto.wlcaviapp.calendar.CalendarEventModel
import com.pelreto.wlcaviapp.configuration.Environment
import com.pelreto.wlcaviapp.databinding.ActivityMainBinding
import com.pelreto.wlcaviapp.notifications.convertNotificationToJson
import com.pelreto.wlcaviapp.ui.Router
import com.pelreto.wlcaviapp.ui.dialog.NetworkOfflineDialogHelper
import com.pelreto.wlcaviapp.ui.dialog.hideIfShowing
import com.pelreto.wlcaviapp.ui.webview.WebViewHelper
import com.pelreto.wlcaviapp.ui.webview.WebViewPageLoadingListener
import com.pelreto.wlcaviapp.ui.webview.javascript.JavascriptListener
import com.pelreto.wlcaviapp.ui.webview.javascript.pushClickedEvent
import com.pelreto.wlcaviapp.ui.webview.javascript.reminderClickedEvent
import com.pelreto.wlcaviapp.ui.webview.javascript.tokenRefreshEvent
import com.pelreto.wlcaviapp.ui.webview.network.NetworkAccessCallback
import com.pelreto.wlcaviapp.ui.webview.network.NetworkAccessInterface
import com.pelreto.wlcaviapp.util.isNetworkAvailable
import java.text.ParseException
import timber.log.Timber

class MainActivity: AppCompatActivity(), MainPresenter.View, WebViewPageLoadingListener,
  NetworkAccessInterface, JavascriptListener, TokenUpdateListener {

  /**
   * Set to true when the offline dialog is shown, and reset to false only by the dialog's retry
   * action.
   */
  var isPageLoadFailed = false
  private val mainPresenter: MainPresenter by lazy { MainPresenter(this) }

  /**
   * Set by any push click, so the next handleExternalLink opens its URL in this WebView instead of
   * the external links activity; that call then clears it.
   */
  private var isGetPushNotification = false
  /**
   * Starts as true and is never cleared here, so handleLatestClickPushNotification in effect
   * depends only on whether notificationMessageId has been stored.
   */
  private var pushNotificationWasClicked = true
  private var notificationMessageId: String? = null
  private var notificationType: String? = null

  /**
   * Holds a reminder click that arrived at launch until the page asks for it through the
   * handleLatestClickedReminder methods.
   */
  private var reminderWasClicked = false
  private var reminderParams: String? = null

  private lateinit var binding: ActivityMainBinding

  private val images = ArrayList<Image>()
  /**
   * Each result replaces the previous selection, and only the first image is uploaded; an empty
   * result uploads nothing.
   */
  private val imagePickerLauncher = registerImagePicker { list ->
    images.clear()
    images.addAll(list)

    if (images.isNotEmpty()) {
      webViewHelper.uploadProfileImage(this, images.first())
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityMainBinding.inflate(layoutInflater)
    setContentView(binding.root)
    // The lateinit webViewHelper must be set here before any other use, or the access throws
    // UninitializedPropertyAccessException.
    webViewHelper = WebViewHelper(binding.mainWebView, this, this, imagePickerLauncher)
    webViewHelper.setupWebView(this)

    // A valid deep link takes the place of the default environment load, so in that case
    // loadCurrentEnv, and with it the token receiver registration, does not run here.
    val link = getAppLink(intent)
    if (link != null) {
      openAppLink(link)
    } else {
      loadCurrentEnv()
    }

    // Passes false because the page is not loaded yet, so click data is stored for the page to
    // query later, not sent as an event.
    handlePushNotificationClicked(intent, false)
  }

  private lateinit var webViewHelper: WebViewHelper

  private fun openAppLink(url: String) {
    webViewHelper.loadCustomUrl(url)
  }

  private fun getAppLink(intent: Intent?): String? {
    val action: String? = intent?.action
    val data: Uri? = intent?.data

    // Only an ACTION_VIEW intent whose data matches Patterns.WEB_URL counts; any other action, or
    // data that does not match the pattern, gives null.
    return if (data != null &&
      Patterns.WEB_URL.matcher(data.toString()).matches() &&
      action == Intent.ACTION_VIEW) {
      data.toString()
    } else {
      null
    }
  }

  fun loadCurrentEnv() {
    // Also runs on each retry from the offline dialog, which is why registerTokenReceiver
    // unregisters first.
    registerTokenReceiver()
    mainPresenter.loadCurrentEnvIfTokenAvailable(this, isNetworkAvailable())
  }

  override fun onResume() {
    super.onResume()
    checkNotificationStatusChanged()
    binding.mainWebView.onResume()
    // Passes the current network state on every resume.
    webViewHelper.forceCacheIfOffline(isNetworkAvailable())
    // Matched by the unregister call in onPause, so each resume adds exactly one registration of
    // the same callback.
    connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), networkAccessCallback)
  }

  override fun onPause() {
    super.onPause()
    mainPresenter.pause(this)
    binding.mainWebView.onPause()
    connectivityManager.unregisterNetworkCallback(networkAccessCallback)
  }

  private val tokenReceiver = TokenRefreshReceiver(this)

  private fun registerTokenReceiver() {
    val intentFilter = IntentFilter("push_notification")
    // Unregistering first keeps repeated calls to a single registration; with
    // LocalBroadcastManager, unregistering a receiver that is not registered does nothing.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver)
    LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, intentFilter)
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    val link = getAppLink(intent)
    if (link != null) {
      openAppLink(link)
    }
    // Passes true because the page is already running, so the click is sent as a JavaScript event
    // right away.
    handlePushNotificationClicked(intent, true)
  }

  private fun checkNotificationStatusChanged() {
    if (mainPresenter.checkNotificationStatusChanged(this)) {
      // Dispatches a NotificationsStatusChanged DOM event only when the presenter reports a
      // change.
      webViewHelper.evaluateJavascriptEvent("var evt = new CustomEvent('NotificationsStatusChanged'); window.dispatchEvent(evt);")
    }
  }

  private fun handlePushNotificationClicked(intent: Intent?, isActivityRunning: Boolean) {
    // Accepts two intent shapes: a "push" extra that selects push or reminder handling, or only a
    // message_id extra. Push clicks expect both the type and message_id extras, and other "push"
    // values are ignored.
    if (intent?.getStringExtra("push") != null) {
      when(intent.getStringExtra("push")) {
        "push_notification" -> {
          val type = intent.getStringExtra("type")!!
          val messageId = intent.getStringExtra("message_id")!!
          pushNotificationClicked(type, messageId, isActivityRunning)
        }
        "reminders" -> {
          reminderNotificationClicked(isActivityRunning, intent.getStringExtra("params"))
        }
      }
    } else if (intent?.getStringExtra("message_id") != null) {
      val type = intent.getStringExtra("type")!!
      val messageId = intent.getStringExtra("message_id")!!
      pushNotificationClicked(type, messageId, isActivityRunning)
    }
  }

  @Deprecated("Deprecated in Java")
  override fun onBackPressed() {
    if (!goBack()) {
      super.onBackPressed()
    }
  }

  /**
   * Returns true only when the WebView handled the back press; from a sign-in or sign-up page it
   * never goes back in the WebView, so back falls through to the activity.
   */
  private fun goBack(): Boolean {
    if (binding.mainWebView.canGoBack()) {
      if (binding.mainWebView.url != null) {
        val page = binding.mainWebView.url!!
        if (!page.contains("sign-in") && !page.contains("sign-up")) {
          binding.mainWebView.goBack()
          return true
        }
      }
    }
    return false
  }

  override fun loadDefaultPage() {
    webViewHelper.loadCurrentEnv(this)
  }

  override fun handleLatestClickedReminder(): Boolean = reminderWasClicked

  override fun handleLatestClickedReminderParams(): String? = reminderParams

  /**
   * Returns an empty string when no push message id has been stored.
   */
  override fun handleLatestClickPushNotification(): String {
    return if (pushNotificationWasClicked && notificationMessageId != null) {
      notificationMessageId!!.convertNotificationToJson(notificationType)
    } else {
      ""
    }
  }

  private fun reminderNotificationClicked(isActivityRunning: Boolean, params: String?) {
    if (isActivityRunning) {
      webViewHelper.evaluateJavascriptEvent(reminderClickedEvent(params))
    } else {
      reminderWasClicked = true
      reminderParams = params
    }
  }

  /**
   * Running activity: the event is sent now. Starting activity: type and id are stored for the
   * page to fetch.
   */
  private fun pushNotificationClicked(type: String, messageId: String, isActivityRunning: Boolean) {
    if (isActivityRunning) {
      webViewHelper.evaluateJavascriptEvent(pushClickedEvent(type, messageId))
    } else {
      pushNotificationWasClicked = true
      notificationType = type
      notificationMessageId = messageId
    }
    // Set in both branches, so the next external link after any push click loads inside the
    // WebView.
    isGetPushNotification = true
  }

  override fun pageStarted() {
    // Hides the WebView while a page loads; pageLoaded and pageFailed both restore it through
    // showLoadingView(false).
    binding.mainWebView.visibility = View.GONE
    binding.progressBar.visibility = View.VISIBLE
  }

  override fun pageLoaded() {
    showLoadingView(false)
  }

  override fun pageFailed() {
    showLoadingView(false)
  }

  override fun handleHardReset() {
    // Cookies are cleared before the presenter picks a new environment.
    webViewHelper.resetWebCookies()
    mainPresenter.chooseNewEnv()
  }

  override fun handleExternalLink(url: String) {
    if (isGetPushNotification) {
      webViewHelper.loadCustomUrl(url)
      isGetPushNotification = false
    } else {
      Router.startExternalLinksActivity(this, url)
    }
  }

  override fun handleBrowserLink(url: String) {
    Router.startExternalBrowser(this, url)
  }

  override fun handleReminders(reminders: String) {
    mainPresenter.handleReminders(this, reminders) {
      Toast.makeText(this,
        getString(R.string.failed_during_reminder_setup_text),
        Toast.LENGTH_LONG)
        .show()
    }
  }

  override fun handleRemindersWithParams(reminders: String) {
    mainPresenter.handleRemindersWithParams(this, reminders) {
      Toast.makeText(this,
        getString(R.string.failed_during_reminder_setup_text),
        Toast.LENGTH_LONG)
        .show()
    }
  }

  /**
   * A payload that parses to null opens nothing.
   */
  @Throws(ParseException::class)
  override fun handleCalendarEvent(eventJson: String) {
    val eventModel: CalendarEventModel? = mainPresenter.parseCalendarEventModel(eventJson)
    if (eventModel != null) {
      Router.startCalendarEventActivity(this, eventModel.event)
    }
  }

  override fun handleLinkShare(link: String) {
    Router.shareLink(this, link)
  }

  override fun handleUserStatusUpdate(status: String) {
    mainPresenter.handleUserStatusUpdate(this, status)
  }

  override fun tokenRefreshed(token: String) {
    mainPresenter.tokenRefreshed(this, token, isNetworkAvailable())
  }

  override fun evaluateJavascriptEvent(token: String) {
    // The token is wrapped as a token refresh event before it is evaluated.
    webViewHelper.evaluateJavascriptEvent(tokenRefreshEvent(token))
  }

  override fun handleGetDeviceToken(): String {
    return mainPresenter.handleGetDeviceToken(this)
  }

  override fun handleIsNotificationsAllowed(): Boolean {
    return NotificationManagerCompat.from(this).areNotificationsEnabled()
  }

  override fun handleTurnOnNotifications() {
    Router.openNotificationSettings(this)
  }

  override fun handleOpenLocation(address: String) {
    Router.openLocationOnMap(this, address)
  }

  override fun onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver)
    mainPresenter.clear()
    super.onDestroy()
  }

  private fun showLoadingView(isLoading: Boolean) {
    Timber.i("showLoadingView  $isLoading")
    // Both callers pass false, so this branch always runs for them: it shows the WebView, hides
    // the progress bar and closes the offline dialog if it is showing.
    if (!isLoading || !isPageLoadFailed) {
      binding.mainWebView.visibility = View.VISIBLE
      binding.progressBar.visibility = View.GONE
      networkOfflineDialog.hideIfShowing()
    }
  }

  /**
   * Built once, on first use. The first action opens Wi-Fi settings, and the second retries the
   * environment load and clears isPageLoadFailed.
   */
  private val networkOfflineDialog: AlertDialog by lazy {
    NetworkOfflineDialogHelper(
      this,
      { Router.openWiFiSettings(this) },
      {
        loadCurrentEnv()
        isPageLoadFailed = false
      }
    )
      .create()
  }

  override fun showNetworkOfflineDialog() {
    isPageLoadFailed = true
    networkOfflineDialog.show()
  }

  override fun showEnvPicker(environments: Array<Environment>, environmentsName: ArrayList<String>) {
    val builder = androidx.appcompat.app.AlertDialog.Builder(this)
    builder.setTitle("Choose env")
    // which indexes environments directly, so environmentsName must list names in the same order
    // as environments.
    builder.setItems(environmentsName.toTypedArray()) { _, which ->
      mainPresenter.setupNewEnv(this, environments[which])
      // The page is reloaded only after the presenter has set up the chosen environment.
      webViewHelper.reloadPage(this)
    }
    val dialog = builder.create()
    dialog.setOnCancelListener {
      dialog.dismiss()
    }
    dialog.show()
  }

  override fun networkConnectionChanged(status: String) {
    webViewHelper.updateNetworkConnectionStatus(status)
  }

  /**
   * Created lazily on the first onResume, and the same instance is registered and unregistered
   * each time.
   */
  private val networkAccessCallback: NetworkAccessCallback by lazy { NetworkAccessCallback(this) }

  private val connectivityManager: ConnectivityManager by lazy {
    getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
  }
}
