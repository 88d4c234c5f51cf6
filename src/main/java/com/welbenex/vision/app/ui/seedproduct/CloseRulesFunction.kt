/*
 * Wraps a ShakeLottoViewModel as a bound zero-argument function reference; invoking it calls
 * closeRules on that view model.
 */
package com.welbenex.vision.app.ui.seedproduct

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CloseRulesFunction(
    receiver: Any
) : FunctionReferenceImpl(
    0,
    receiver,
    ShakeLottoViewModel::class.java,
    "closeRules",
    "closeRules()V",
    0
), () -> Any? {
    override fun invoke() {
        (receiver as ShakeLottoViewModel).closeRules()
    }
}
