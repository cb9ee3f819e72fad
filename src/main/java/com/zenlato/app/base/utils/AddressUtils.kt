/*
 * Loads the bundled address.json asset and turns it into Address objects and a lookup map. getJson
 * reads the asset into one string, and getAddressJsonData parses that string as a JSON array,
 * mapping each element to Address with Gson. getAddressMap walks three nested levels of childList
 * and maps each third-level id to its chain of names. Read and parse errors are printed rather
 * than thrown, so callers get an empty string, or a list that may be empty or partial.
 */
package com.zenlato.app.base.utils

import android.content.Context
import com.google.gson.Gson
import com.zenlato.app.base.bean.order.Address
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException

object AddressUtils {
    /**
     * 获取本地地址json文件
     */
    fun getJson(context: Context): String {
        val stringBuilder = StringBuilder()
        try {
            val assetManager = context.assets
            val bf =
                BufferedReader(InputStreamReader(assetManager.open("address.json"))) //.json文件名
            var line: String?
            while (bf.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }


    /**
     * 把json文件转化为ArrayList对象，
     */
    fun getAddressJsonData(context: Context): ArrayList<Address> {
        val jsonBeans: ArrayList<Address> = ArrayList<Address>()
        val json: String = getJson(context)
        val gson = Gson()
        try {
            // An empty or malformed string throws JSONException here and is caught below, leaving
            // the list empty.
            val array = JSONArray(json)
            var i = 0
            val length = array.length()
            if (length <= 0) {
                return jsonBeans
            }
            // This loop visits indexes 0 until length, and the length check above keeps index 0
            // valid.
            while (true) {
                val next = i + 1
                jsonBeans.add(
                    gson.fromJson(
                        array.optJSONObject(i).toString(),
                        Address::class.java
                    )
                )
                // For example, with length 3 it adds indexes 0, 1 and 2, then stops when next
                // reaches 3.
                if (next >= length) {
                    break
                }
                i = next
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonBeans
    }


    /**
     * 转化成map
     */
    fun getAddressMap(context: Context): HashMap<Int, ArrayList<String>> {
        val map = HashMap<Int, ArrayList<String>>()
        val addressList = getAddressJsonData(context)
        for (addres1i in addressList) {
            for (addres2i in addres1i.childList) {
                for (addres3i in addres2i.childList) {
                    val list = ArrayList<String>()
                    list.add(addres1i.name)
                    list.add(addres2i.name)
                    list.add(addres3i.name)
                    // For example, names P, C and D, where D has id 42, give map[42] = [P, C, D].
                    // If an id repeats, the last chain overwrites the earlier one.
                    map[addres3i.id] = list
                }
            }
        }
        return map
    }


}
