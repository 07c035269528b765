/*
 * Declares an Adapter extension whose body is empty, so calling it does nothing.
 */
package org.bratetor.common.ext

import android.widget.Adapter

fun Adapter.ext() {
}
