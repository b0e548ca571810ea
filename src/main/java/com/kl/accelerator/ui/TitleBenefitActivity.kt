package com.kl.accelerator.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.kl.accelerator.R
import com.kl.accelerator.databinding.ActivityTitleBenefitBinding
import com.kl.accelerator.databinding.ItemBenefitBinding
import com.kl.accelerator.model.TitleItem

/** An agent title's price, recruiting goal and benefits, read from the "title_item" JSON extra. */
class TitleBenefitActivity : AppCompatActivity() {

    private lateinit var binding: ActivityTitleBenefitBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTitleBenefitBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val json = intent.getStringExtra("title_item")
        val item = json?.let { Gson().fromJson(it, TitleItem::class.java) } ?: return finish()

        binding.btnBack.setOnClickListener { finish() }
        binding.tvName.text = item.name
        binding.tvPrice.text = String.format("¥%.2f", item.price)
        binding.tvRecruit.text = if (item.recruit > 0) "需直推 ${item.recruit} 人" else "无推荐人数要求"
        binding.ivIcon.setImageResource(titleIcon(item.key))
        item.benefits.forEach { benefit ->
            val row = ItemBenefitBinding.inflate(layoutInflater, binding.benefitsContainer, true)
            row.tvBenefit.text = (if (benefit.enabled) "✓ " else "✗ ") + benefit.text
            row.root.alpha = if (benefit.enabled) 1f else 0.4f
        }
        binding.btnBuy.setOnClickListener {
            startActivity(Intent(this, TitlePurchaseActivity::class.java).putExtra("title_item", json))
        }
    }

    companion object {
        /** The badge drawn for a title key. */
        fun titleIcon(key: String): Int = when (key) {
            "founder" -> R.drawable.ic_title_founder
            "svip" -> R.drawable.ic_title_svip
            else -> R.drawable.ic_title_partner
        }
    }
}
