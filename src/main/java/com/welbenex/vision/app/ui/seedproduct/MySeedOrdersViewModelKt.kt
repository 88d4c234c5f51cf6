package com.welbenex.vision.app.ui.seedproduct

/** Tab indices of the my seed orders screen */
const val SEED_ORDERS_TAB_BUYER = 0
/**
 * Also chooses the role sent to the server, "seed" here and "buyer" otherwise.
 */
const val SEED_ORDERS_TAB_SEED = 1
