package com.kl.accelerator.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.kl.accelerator.R
import com.kl.accelerator.databinding.ActivityTitlePurchaseBinding
import com.kl.accelerator.databinding.DialogLoadingBinding
import com.kl.accelerator.model.TitleItem
import com.kl.accelerator.ui.compose.title.TitlePurchaseSubmit
import com.kl.accelerator.ui.compose.title.TitlePurchaseViewModel

/** Buys the agent title from the "title_item" JSON extra with the balance, Alipay or WeChat. */
class TitlePurchaseActivity : AppCompatActivity() {

    private lateinit var binding: ActivityTitlePurchaseBinding
    private var loading: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTitlePurchaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val item = intent.getStringExtra("title_item")?.let { Gson().fromJson(it, TitleItem::class.java) } ?: return finish()
        val viewModel = ViewModelProvider(this)[TitlePurchaseViewModel::class.java]

        binding.btnBack.setOnClickListener { finish() }
        binding.tvTitleName.text = item.name
        binding.tvTitlePrice.text = String.format("¥%.2f", item.price)
        binding.ivIcon.setImageResource(TitleBenefitActivity.titleIcon(item.key))
        binding.rgPayType.setOnCheckedChangeListener { _, checkedId ->
            viewModel.payType = when (checkedId) {
                R.id.rbAlipay -> "alipay"
                R.id.rbWechat -> "wxpay"
                else -> "balance"
            }
        }
        binding.rbBalance.isChecked = true
        val submit = TitlePurchaseSubmit(viewModel, item.key, item.price, this)
        binding.btnSubmit.setOnClickListener { submit() }
    }

    /** Shows or hides the loading dialog. */
    fun showLoading(show: Boolean) {
        if (show) {
            loading = loading ?: Dialog(this).apply {
                setContentView(DialogLoadingBinding.inflate(layoutInflater).root)
                setCancelable(false)
            }
            loading?.show()
        } else {
            loading?.dismiss()
        }
    }
}
