/*
 * Shows the offline layout in a dialog. The try-again button hides the dialog and then runs the
 * retry callback, while the open-settings button runs its callback and leaves the dialog showing.
 * hideIfShowing hides a dialog only when it is visible.
 */
package com.pelreto.wlcaviapp.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.pelreto.wlcaviapp.R

class NetworkOfflineDialogHelper(
    context: Context,
    openSettingsClick: () -> Unit,
    tryAgainButtonClick: () -> Unit
) : BaseDialogHelper() {
    override val alertDialogView: View by lazy {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_network_offline, null)
    }
    override val builder: AlertDialog.Builder

    init {
        alertDialogView.findViewById<Button>(R.id.tryAgainButton)
            .setOnClickListener {
                // alertDialog stays null until create() runs, so a click before then skips the
                // hide but still retries.
                alertDialog?.hide()
                tryAgainButtonClick.invoke()
            }
        alertDialogView.findViewById<Button>(R.id.openSettingsButton)
            .setOnClickListener {
                openSettingsClick.invoke()
            }
        builder = AlertDialog.Builder(context)
            .setView(alertDialogView)
    }
}

fun AlertDialog.hideIfShowing() {
    if (isShowing) hide()
}
