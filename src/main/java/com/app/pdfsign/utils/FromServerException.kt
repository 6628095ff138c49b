/*
 * Exception carrying a nullable title and message text.
 */
package com.app.pdfsign.utils

class FromServerException(
    public val title: String?,
    public val mess: String?,
) : Exception()
