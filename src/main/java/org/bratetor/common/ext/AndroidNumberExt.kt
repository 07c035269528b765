/*
 * Finds a view by this Int id under the given view; a missing id throws rather than returning
 * null.
 */
package org.bratetor.common.ext

import android.view.View

fun <T : View> Int.at(view: View): T = view.findViewById<T>(this)!!

fun Int.viewIn(view: View): View = at(view)
