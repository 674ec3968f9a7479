// Stand-in for the in-house string extensions (app.common.util.extensions) that the app imports.
package app.common.util.extensions

fun String?.isNotNullNotEmpty(): Boolean = !this.isNullOrEmpty()
