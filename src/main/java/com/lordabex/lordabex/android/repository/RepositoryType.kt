/*
 * Names the storage that a FileRepository works on.
 */
package com.lordabex.lordabex.android.repository

enum class RepositoryType {
    LOCAL,
    FTP
}
