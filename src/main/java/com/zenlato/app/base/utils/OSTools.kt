/*
 * Reads the ROM version and name through RomUtils.getRomInfo, querying it again on every call.
 */
package com.zenlato.app.base.utils

import com.blankj.utilcode.util.RomUtils

object OSTools {

    fun getOSVersion(): String {
        val rom = RomUtils.getRomInfo()
        val name = rom.name
        val version = rom.version

        return version
    }

    fun getOSVersionName():String{
        return RomUtils.getRomInfo().name
    }
}
