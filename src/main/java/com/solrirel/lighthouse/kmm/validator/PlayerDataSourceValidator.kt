/*
 * Checks an IPlayerDataSource and throws a plain Exception naming the first field that is blank
 * or, for mediaUrl, badly formed; no field after a failing one is read.
 */
package com.solrirel.lighthouse.kmm.validator

import com.solrirel.lighthouse.kmm.interfaces.IPlayerDataSource

class PlayerDataSourceValidator {
    companion object {
        @Throws(Exception::class)
        fun validate(playerDataSource: IPlayerDataSource) {
            val mediaUrl = playerDataSource.mediaUrl()
            // Trimming makes a whitespace-only value count as empty, and this check runs before
            // the URL format check.
            if (mediaUrl.trim().isEmpty()) throw Exception("'mediaUrl' cannot be empty")
            if (!UrlValidator.isValid(mediaUrl)) throw Exception("'mediaUrl' is invalid url format")
            if (playerDataSource.playerName().trim().isEmpty()) throw Exception("'playerName' cannot be empty")
            if (playerDataSource.playerVersion().trim().isEmpty()) throw Exception("'playerVersion' cannot be empty")
            if (playerDataSource.mediaId().trim().isEmpty()) throw Exception("'mediaId' cannot be empty")
            if (playerDataSource.mediaTitle().trim().isEmpty()) throw Exception("'mediaTitle' cannot be empty")
        }
    }
}
