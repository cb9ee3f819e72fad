package com.zenlato.app.module.order.bean

//德邦快递
class DEPPON : DeliveryCompany(12, "德邦")
