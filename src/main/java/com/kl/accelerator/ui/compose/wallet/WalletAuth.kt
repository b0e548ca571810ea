/*
 * Builds the server's wallet-authorisation URL from the session token and opens it through a
 * wallet app's deep link. When no app handles the link, a toast names the missing app. A suspend
 * wrapper reads the wallet status on the IO dispatcher.
 */
package com.kl.accelerator.ui.compose.wallet

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.kl.accelerator.Session
import com.kl.accelerator.data.ApiClient
import com.kl.accelerator.model.WalletStatus
import com.kl.accelerator.ui.compose.profile.fetchWalletStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Opens the server's wallet-authorisation page inside a wallet app's browser. */
object WalletAuth {
    /** The server's page where the wallet signs the authorisation for this user. */
    fun authUrl(): String = ApiClient.baseUrl + "wallet/auth?token=" + Uri.encode(Session.token)

    fun openMetaMask(context: Context) {
        // Everything up to and including the "://" of the auth URL is dropped before it is
        // appended to the deep-link prefix.
        open(context, "metamask://dapp/" + authUrl().substringAfter("://"), "MetaMask")
    }

    fun openTokenPocket(context: Context) {
        // The URL travels inside a JSON params object that is percent-encoded as one query value,
        // so its own "?" and "&" do not split the outer link.
        val params = JSONObject().put("url", authUrl()).put("chain", "BSC").toString()
        open(context, "tpdapp://open?params=" + Uri.encode(params), "TokenPocket")
    }

    private fun open(context: Context, link: String, app: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "未安装 $app", Toast.LENGTH_SHORT).show()
        }
    }
}

/** The wallet's authorisation status; null when it can't be read. */
suspend fun fetchWalletStatus(): WalletStatus? = withContext(Dispatchers.IO) {
    // A null response or null body gives null instead of throwing.
    fetchWalletStatus(this)?.body()?.data
}
