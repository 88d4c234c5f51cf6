/*
 * Selects which post listing a search covers; User carries the target user id.
 */
package com.welbenex.vision.app.ui.search

/** 搜索作用域。All=全站贴子；Mine=我发布的；User(id)=某个用户的贴子。 */
sealed class SearchScope {
    data object All : SearchScope()
    data object Mine : SearchScope()
    data class User(val userId: Int) : SearchScope()
}
