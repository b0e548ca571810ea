/*
 * Function objects that TitlePurchaseViewModel.submit takes as its callbacks, each bound to the
 * Context that built it. Two of them show the server's message as a toast. One forwards the
 * loading flag to the purchase activity. One opens the returned pay URL in whatever app handles
 * it, and one closes the activity with an OK result.
 */
package com.kl.accelerator.ui.compose.title

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.kl.accelerator.ui.TitlePurchaseActivity

/** The title was granted: say so. */
internal class TitlePurchaseSuccessHandler(private val context: Context) : (String) -> Unit {
    override fun invoke(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}

/** The server refused the purchase: show its reason. */
internal class TitlePurchaseErrorHandler(private val context: Context) : (String) -> Unit {
    override fun invoke(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}

/** Shows the loading dialog while the purchase runs and hides it after. */
internal class TitlePurchaseStatusHandler(private val context: Context) : (Boolean) -> Unit {
    /**
     * When the context is not a TitlePurchaseActivity, the flag is dropped silently and no dialog
     * shows.
     */
    override fun invoke(loading: Boolean) {
        (context as? TitlePurchaseActivity)?.showLoading(loading)
    }
}

/** The order waits for payment elsewhere: its pay page opens and the title is not granted yet. */
internal class TitlePurchaseCancelHandler(private val context: Context) : (String) -> Unit {
    override fun invoke(payUrl: String) {
        Toast.makeText(context, "订单待支付", Toast.LENGTH_SHORT).show()
        if (payUrl.isNotBlank()) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)))
    }
}

/** Closes the purchase page once the title is granted. */
internal class TitlePurchaseDismissHandler(private val context: Context) : () -> Unit {
    override fun invoke() {
        (context as? Activity)?.run {
            // Setting RESULT_OK before finish lets the screen that started this activity for a
            // result learn that the title was granted.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
