/*
 * Carries a server error message and code as a throwable exception.
 */
package com.zenlato.app.base.exception

data class ApiException(val error: String?, val code: String?) : Exception() {

}
