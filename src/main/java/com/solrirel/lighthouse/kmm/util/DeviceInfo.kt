/*
 * Static helpers that read app and device details from the Context and from Build fields. They
 * give the app label, the version name, a brand with a capital first letter, the model and the OS
 * release. getDeviceFamily joins brand and model into one string.
 */
package com.solrirel.lighthouse.kmm.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import java.util.Locale

class DeviceInfo {
    companion object {

        fun getApplicationName(context: Context): String {
            return context.applicationInfo.loadLabel(context.packageManager).toString()
        }

        fun getApplicationVersion(context: Context): String {
            val manager: PackageManager = context.packageManager
            // Flag 0 asks for basic package data only, which is all that versionName needs.
            val info: PackageInfo = manager.getPackageInfo(
                context.packageName, 0
            )
            return info.versionName
        }

        fun getDeviceBrand(): String {
            var brand = Build.BRAND
            // An empty brand is returned as it is, which also keeps brand[0] below from failing.
            if (brand.isEmpty()) return brand
            val firstChar = brand[0]
            // Only the first character is title-cased, using the default locale. For example,
            // "samsung" becomes "Samsung". A brand that already starts with a capital comes out
            // unchanged.
            brand = if (firstChar.isLowerCase())
                StringBuilder().append(
                    firstChar.titlecase(
                        Locale.getDefault()
                    ).toString()
                ).append(brand.substring(1)).toString() else StringBuilder().append(
                firstChar.toString()
            ).append(brand.substring(1)).toString()
            return brand
        }

        fun getDeviceFamily(): String {
            // Brand and model are joined by a single space, for example "Google Pixel 7".
            return "${getDeviceBrand()} ${getDeviceModel()}"
        }

        fun getDeviceModel(): String {
            return Build.MODEL
        }

        fun getSystemName(): String {
            return "Android"
        }

        fun getSystemVersion(): String {
            return Build.VERSION.RELEASE
        }

    }
}
