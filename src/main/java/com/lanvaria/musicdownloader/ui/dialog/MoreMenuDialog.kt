/*
 * Builds a downloaded song's menu from the dialog_more_menu layout. The Builder inflates the view,
 * and its setters set the title, cancel behaviour and one click listener per item, each returning
 * the Builder for chaining. show attaches the view and displays the dialog. Unlike the search
 * menu, this Builder has no setter that hides items.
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
 * A downloaded song's menu: play, share, set as ringtone and delete.
 */
class MoreMenuDialog(context: Context?) : Dialog(context) {

    /**
     * context is nullable in the signature, but the Dialog and LayoutInflater.from both use it at
     * once, so a null context fails when the Builder is built.
     */
    class Builder(context: Context?) {

        private val dialog = MoreMenuDialog(context)
        private val dialogView: View = LayoutInflater.from(context).inflate(R.layout.dialog_more_menu, null)

        init {
            // Called before show runs setContentView, after which Android no longer accepts window
            // features.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        fun setTitle(title: CharSequence?): Builder = apply {
            dialogView.findViewById<TextView>(R.id.tv_more_title).text = title
        }

        fun setCancelable(cancelable: Boolean): Builder = apply { dialog.setCancelable(cancelable) }

        fun setCanceledOnTouchOutside(cancel: Boolean): Builder = apply { dialog.setCanceledOnTouchOutside(cancel) }

        fun setOnPlayClickListener(listener: View.OnClickListener): Builder = onClick(R.id.tv_more_play, listener)

        fun setOnShareClickListener(listener: View.OnClickListener): Builder = onClick(R.id.tv_more_share, listener)

        fun setOnRingtoneClickListener(listener: View.OnClickListener): Builder = onClick(R.id.tv_more_ringtone, listener)

        fun setOnDeleteClickListener(listener: View.OnClickListener): Builder = onClick(R.id.tv_more_delete, listener)

        fun show(): MoreMenuDialog {
            dialog.setContentView(dialogView)
            dialog.show()
            return dialog
        }

        private fun onClick(id: Int, listener: View.OnClickListener): Builder = apply {
            dialogView.findViewById<View>(id).setOnClickListener(listener)
        }
    }
}
