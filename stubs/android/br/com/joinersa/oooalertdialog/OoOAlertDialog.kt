// Stand-in for the OoOAlertDialog library: build() shows a plain AlertDialog with the title, message,
// cancelable flag and positive button (no animation). Only the members the app calls.
package br.com.joinersa.oooalertdialog

import android.app.Activity
import android.app.AlertDialog

enum class Animation { POP }

interface OnClickListener {
    fun onClick()
}

class OoOAlertDialog {
    class Builder(activity: Activity) {
        private val builder = AlertDialog.Builder(activity)

        fun setTitle(title: String) = apply { builder.setTitle(title) }
        fun setMessage(message: String) = apply { builder.setMessage(message) }
        fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }
        /**
         * The animation argument is ignored here, while the library animates the dialog.
         */
        fun setAnimation(animation: Animation) = this
        fun setPositiveButton(text: String, listener: OnClickListener) = apply {
            builder.setPositiveButton(text) { _, _ -> listener.onClick() }
        }
        fun build() {
            builder.show()
        }
    }
}
