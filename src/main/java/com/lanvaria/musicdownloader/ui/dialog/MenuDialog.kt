/*
 * Builds a search result's menu from the dialog_menu layout. The Builder inflates the view once,
 * and each setter changes that view or the dialog and returns the Builder for chaining. show then
 * attaches the view as content, displays the dialog and returns it so the caller can dismiss it.
 * Setters act on the inflated view directly, so their order among themselves does not matter.
 */
package com.lanvaria.musicdownloader.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import com.lanvaria.musicdownloader.R

/**
 * A search result's menu: the song's page (its licence), download and play. Every item shows
 * unless hidden; the divider under the title only when asked for.
 */
class MenuDialog(context: Context) : Dialog(context) {

    class Builder(context: Context) {

        private val dialog = MenuDialog(context)
        private val dialogView: View = LayoutInflater.from(context).inflate(R.layout.dialog_menu, null)

        init {
            // Requested here because show calls setContentView later, and Android accepts window
            // features only before content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        fun setTitle(title: CharSequence?): Builder = apply {
            dialogView.findViewById<TextView>(R.id.tv_menu_title).text = title
        }

        fun setCancelable(cancelable: Boolean): Builder = apply { dialog.setCancelable(cancelable) }

        fun setCanceledOnTouchOutside(cancel: Boolean): Builder = apply { dialog.setCanceledOnTouchOutside(cancel) }

        fun setOnCcClickListener(listener: View.OnClickListener): Builder = onClick(R.id.tv_menu_cc, listener)

        fun setOnDownloadClickListener(listener: View.OnClickListener): Builder = onClick(R.id.tv_menu_download, listener)

        fun setOnPlayClickListener(listener: View.OnClickListener): Builder = onClick(R.id.tv_menu_play, listener)

        fun showCcItem(show: Boolean): Builder = setVisible(R.id.tv_menu_cc, show)

        fun showDownloadItem(show: Boolean): Builder = setVisible(R.id.tv_menu_download, show)

        fun showPlayItem(show: Boolean): Builder = setVisible(R.id.tv_menu_play, show)

        fun setShowDivider(show: Boolean): Builder = setVisible(R.id.v_menu_divider, show)

        /**
         * The Builder keeps a single dialog, so calling show again sets the same view as content
         * and shows that same dialog, not a new one.
         */
        fun show(): MenuDialog {
            dialog.setContentView(dialogView)
            dialog.show()
            return dialog
        }

        private fun onClick(id: Int, listener: View.OnClickListener): Builder = apply {
            dialogView.findViewById<View>(id).setOnClickListener(listener)
        }

        private fun setVisible(id: Int, show: Boolean): Builder = apply {
            // GONE takes the item out of layout, so a hidden item leaves no gap; passing true
            // restores VISIBLE.
            dialogView.findViewById<View>(id).visibility = if (show) View.VISIBLE else View.GONE
        }
    }
}
