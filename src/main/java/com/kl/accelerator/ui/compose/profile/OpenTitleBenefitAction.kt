/*
 * Function object that opens TitleBenefitActivity for a single title item, passing that item along
 * in the intent.
 */
package com.kl.accelerator.ui.compose.profile

import android.content.Context
import android.content.Intent

import com.google.gson.Gson
import com.kl.accelerator.model.TitleItem
import com.kl.accelerator.ui.TitleBenefitActivity

internal class OpenTitleBenefitAction(
    private val context: Context,
    private val item: TitleItem,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(context, TitleBenefitActivity::class.java)
        // The item travels as a Gson JSON string under the "title_item" key, so the receiving side
        // must read that key and parse a matching TitleItem.
        intent.putExtra("title_item", Gson().toJson(item))
        context.startActivity(intent)
    }
}
