package com.zenlato.app.module.media.live

// Errors from joining the fan group are ignored.
internal val JoinFanGroupErrorHandler: (Throwable) -> Unit = {}
