/*
 * Has no fields or members, so each instance carries no data.
 */
package com.zenlato.app.base.bean

class PayEvent
