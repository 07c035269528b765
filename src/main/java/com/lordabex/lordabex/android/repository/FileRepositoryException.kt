/*
 * Exception for failed repository operations, with a message and an optional cause.
 */
package com.lordabex.lordabex.android.repository

class FileRepositoryException(message: String, cause: Throwable? = null) : Exception(message, cause)
