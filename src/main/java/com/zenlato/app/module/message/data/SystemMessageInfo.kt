/*
 * Field-less system message item, always view type 1.
 */
package com.zenlato.app.module.message.data

class SystemMessageInfo() : MessageListInfo(1)
