package com.zenlato.app.module.media.live

// Errors from loading the level rule are ignored.
internal val ShowLevelRuleErrorHandler: (Throwable) -> Unit = {}
