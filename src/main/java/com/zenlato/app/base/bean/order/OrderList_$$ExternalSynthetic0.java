/*
 * Declares an empty class with no fields or methods.
 */
package com.zenlato.app.base.bean.order;

public class OrderList_$$ExternalSynthetic0 {

}
