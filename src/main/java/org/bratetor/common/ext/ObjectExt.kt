package org.bratetor.common.ext

/**
 * Returns the simple name of the receiver's runtime class.
 */
fun Any.simpleClassName(): String = this.javaClass.simpleName
