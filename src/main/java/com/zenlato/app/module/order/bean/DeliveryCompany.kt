package com.zenlato.app.module.order.bean

import java.io.Serializable

/**
 * 物流公司：id 1~13 为具体公司，100 为其他。
 * Serializable，选择后通过 setResult 的 "delivery_company" 传回。
 */
abstract class DeliveryCompany(val id: Int, val name: String) : Serializable
