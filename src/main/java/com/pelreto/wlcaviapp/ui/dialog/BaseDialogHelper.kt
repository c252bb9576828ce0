/*
 * Base for dialog helpers: subclasses supply a layout view and builder, and create() builds a
 * non-cancelable AlertDialog with a transparent window, storing it in alertDialog.
 */
package com.pelreto.wlcaviapp.ui.dialog

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

abstract class BaseDialogHelper  {
    open var alertDialog: AlertDialog? = null
    abstract val builder: AlertDialog.Builder
    abstract val alertDialogView: View
    open fun create(): AlertDialog {
        alertDialog = builder.setCancelable(false).create()
        alertDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return alertDialog!!
    }
}
