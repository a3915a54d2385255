/*
 * Reports whether the whole string matches Android's Patterns.WEB_URL expression.
 */
package com.solrirel.lighthouse.kmm.validator

import android.util.Patterns

class UrlValidator {
    companion object {
        fun isValid(urlString: String): Boolean = Patterns.WEB_URL.matcher(urlString).matches()
    }
}
