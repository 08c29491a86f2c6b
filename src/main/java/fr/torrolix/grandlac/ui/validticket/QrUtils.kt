/*
 * Re-signs a ticket's JWT and renders text as a QR bitmap. Each call to refreshTicketSignature
 * produces a different token. The QR fragment calls the two functions in that order.
 */
package fr.torrolix.grandlac.ui.validticket

import android.graphics.Bitmap

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix

import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm

import java.util.Date

private const val WIDTH = 500

/**
 * Encodes the string as a 500-by-500 QR code and copies its modules into an ARGB bitmap.
 */
fun encodeAsBitmap(str: String?): Bitmap? {
    val result: BitMatrix
    try {
        result = MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, WIDTH, WIDTH, null)
    } catch (iae: IllegalArgumentException) {
        // Callers get null instead of an exception when zxing rejects the input, and must handle a
        // missing image.
        return null
    }

    val w = result.width
    val h = result.height
    val pixels = IntArray(w * h)
    for (y in 0 until h) {
        val offset = y * w
        for (x in 0 until w) {
            // Each set module becomes opaque black and each clear module opaque white, filled row
            // by row.
            pixels[offset + x] = if (result[x, y]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
        }
    }
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    bitmap.setPixels(pixels, 0, WIDTH, 0, 0, w, h)
    return bitmap
}


/**
 * Parses and verifies the signature with the same key used to sign. The claims go into a new HS256
 * token with the current time as issued-at, so each call differs even for the same ticket.
 */
fun refreshTicketSignature(ticket: TorrolixTicket): String {
    val torrolixTicket = ticket
    val jwtToken = Jwts.parser().setSigningKey("JWT_SIGNING_KEY_PLACEHOLDER".toByteArray(charset("UTF-8"))).parse(torrolixTicket.signature)
    // Claims are only copied when the body is a mutable map
    val claims = jwtToken.body as? MutableMap<String, Any>
    return Jwts.builder().addClaims(claims).signWith(SignatureAlgorithm.HS256, "JWT_SIGNING_KEY_PLACEHOLDER".toByteArray(charset("UTF-8"))).setIssuedAt(Date()).compact()
}
