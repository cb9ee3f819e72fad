package com.zenlato.app.module.order.bean

//百世汇通
class BAST : DeliveryCompany(7, "百世汇通")
