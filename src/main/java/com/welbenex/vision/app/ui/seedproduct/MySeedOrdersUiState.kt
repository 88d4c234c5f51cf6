/*
 * Holds the seed orders screen state, with separate buyer and seed tab states and a selected index
 * that the getters use to pick one.
 */
package com.welbenex.vision.app.ui.seedproduct

data class MySeedOrdersUiState(
    val selectedTab: Int = SEED_ORDERS_TAB_BUYER,
    val buyer: SeedOrdersTabState = SeedOrdersTabState(),
    val seed: SeedOrdersTabState = SeedOrdersTabState(),
    val errorMessage: String? = null,
) {
    /**
     * Any index other than SEED_ORDERS_TAB_SEED, even an invalid one like 5, resolves to the buyer
     * tab.
     */
    val currentTab: SeedOrdersTabState
        get() = if (selectedTab == SEED_ORDERS_TAB_SEED) seed else buyer

    val currentRole: String
        get() = if (selectedTab == SEED_ORDERS_TAB_SEED) "seed" else "buyer"
}
