/*
 * List item for a comment message, always view type 201.
 */
package com.zenlato.app.module.message.data

class CommentMessageInfo(
    val name: String,
    val img: String,
    val content: String,
    val time: String,
    val cover: String
) : MessageListInfo(201)
