/*
 * Forwards startActivity and finish to the host activity, and does nothing when the fragment is
 * detached.
 */
package org.bratetor.common.ext

import androidx.fragment.app.Fragment

fun Fragment.startActivity(cls: Class<*>) {
  activity?.startActivity(cls)
}

fun Fragment.finish() {
  activity?.finish()
}
