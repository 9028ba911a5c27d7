/*
 * HTTP status codes by name, with their numeric values.
 */
package jp.tjkapp.adfurikunsdk.moviereward

enum class HttpStatusCode(val value: Int) {
    OK(200),
    BAD_REQUEST(400),
    SC_REQUEST_TIMEOUT(408)
}
