/*
 * Opens a seed product in the web screen. When a non-blank token exists, it asks the API for a
 * login ticket URL. It then passes the chosen URL and the title to PendingWebUrl and navigates to
 * open_web_url.
 */
package com.welbenex.vision.app.navigation

import androidx.navigation.NavHostController
import com.welbenex.vision.app.data.model.SeedProduct
import com.welbenex.vision.app.data.store.TokenStore
import com.welbenex.vision.app.network.ApiClient
import com.welbenex.vision.app.ui.seedproduct.lifeProductPageUrl

suspend fun openSeedProductWeb(product: SeedProduct, navController: NavHostController) {
    val loginTicketUrl = TokenStore.getToken()
        ?.takeIf(String::isNotBlank)
        ?.let {
            ApiClient.apiService.createLifeLoginTicket(product.id).getOrNull()?.data?.url
                ?.takeIf(String::isNotBlank)
        }
    // Without a token or a usable ticket URL, the plain product page is opened.
    PendingWebUrl.url = loginTicketUrl ?: lifeProductPageUrl(product.id)
    PendingWebUrl.title = product.title
    PendingWebUrl.returnRoute = null
    // PendingWebUrl has to be filled before this call, because the route itself carries no
    // arguments.
    navController.navigate("open_web_url")
}
