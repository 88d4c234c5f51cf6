/*
 * Names the four profile tabs: notes, comments, collections and liked.
 */
package com.welbenex.vision.app.ui.profile

enum class ProfileTab { NOTES, COMMENTS, COLLECTIONS, LIKED }
