/*
 * Builds display strings from SidTune metadata for a details listing, a player bar label and a
 * notification label, and also formats durations and shortens text. formatSongInfo joins one
 * formatted resource string per field in a fixed order, using private helpers to shorten the
 * format and speed and to print addresses in hex. The two label builders format a resource
 * template first and then pass the result through replaceSpecialChars. Every function is a
 * stateless companion member, so calls can come in any order.
 */
package org.talbevan.android.sidamp.utils

import android.content.res.Resources
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.talbevan.android.sidamp.R
import org.talbevan.android.sidamp.player.SidTune
import org.talbevan.android.sidamp.ui.components.model.Gravity

class StringUtils {

    companion object {

        /**
         * Zero-padded uppercase hex of at least four digits, e.g. 4096 gives "1000"; values above
         * 0xFFFF print more digits.
         */
        private const val FORMAT_HEX_VALUE = "%04X"
        /**
         * The pattern letter m is minute of hour, so durations of an hour or more wrap: 3,725,000
         * ms is 62 min 5 s and prints as "2:05".
         */
        private const val FORMAT_DATE_TIME = "m:ss"

        fun formatSongInfo(resources: Resources, songInfo: SidTune): String {
            // sidModel and compatibility are used directly as indexes into string arrays, so a
            // value outside an array's bounds throws ArrayIndexOutOfBoundsException.
            return resources.getString(R.string.song_info_format,
                shortenSongFormat(songInfo.formatString)) +
                resources.getString(
                    R.string.song_info_speed,
                    shortenSongSpeed(songInfo.songSpeed)
                ) +
                resources.getString(
                    R.string.song_info_songs,
                    songInfo.songs,
                    songInfo.startSong
                ) +
                resources.getString(
                    R.string.song_info_reloc_pages,
                    songInfo.relocPages,
                    songInfo.relocStartPage
                ) +
                resources.getString(
                    R.string.song_info_load_address,
                    formatHexInt(songInfo.loadAddr)
                ) +
                resources.getString(
                    R.string.song_info_init_address,
                    formatHexInt(songInfo.initAddr)
                ) +
                resources.getString(
                    R.string.song_info_play_address,
                    formatHexInt(songInfo.playAddr)
                ) +
                resources.getString(
                    R.string.song_info_sid_model,
                    resources.getStringArray(R.array.song_info_sid_model)[songInfo.sidModel]
                ) +
                resources.getString(
                    R.string.song_info_compatibility,
                    resources.getStringArray(R.array.song_info_compatibility)[songInfo.compatibility]
                ) +
                resources.getString(R.string.song_info_data_length, songInfo.dataFileLen) +
                resources.getString(R.string.song_info_c64_length, songInfo.c64dataLen)
        }

        fun formatSongInfoForPlayerBar(resources: Resources, songInfo: SidTune): String {
            return replaceSpecialChars(
                resources.getString(
                    R.string.player_bar_song_label,
                    songInfo.infoStringTitle,
                    songInfo.infoStringAuthor,
                    songInfo.infoStringCopyright
                )
            )
        }

        fun formatSongInfoForNotificationBar(resources: Resources, songInfo: SidTune): String {
            return replaceSpecialChars(
                resources.getString(
                    R.string.notification_bar_song_label,
                    songInfo.infoStringTitle,
                    songInfo.infoStringAuthor
                )
            )
        }

        private fun shortenSongFormat(songFormat: String): String {
            // The check ignores case, and any string without "PSID", including an empty one, is
            // reported as "RSID".
            return if (songFormat.uppercase(Locale.getDefault())
                    .contains("PSID")
            ) "PSID" else "RSID"
        }

        private fun shortenSongSpeed(songSpeed: Int): String {
            // Only the VBI and CIA 1A constants get a name; any other speed value shows as "NONE".
            return when (songSpeed) {
                SidTune.SIDTUNE_SPEED_VBI -> "VBI"
                SidTune.SIDTUNE_SPEED_CIA_1A -> "CIA1"
                else -> "NONE"
            }
        }

        private fun formatHexInt(value: Int): String {
            return String.format(FORMAT_HEX_VALUE, value)
        }

        fun formatMillis(millis: Long): String {
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe
            // and must not be shared.
            val sdf = SimpleDateFormat(FORMAT_DATE_TIME, Locale.getDefault())
            // a duration, not a point in time: keep the local zone offset out of it
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            return sdf.format(Date(millis))
        }

        fun clipText(text: String, maxLength: Int): String {
            var clipText = text
            // Strings at or under maxLength come back unchanged; the length is counted in UTF-16
            // units.
            if (text.length > maxLength) {
                clipText = text.substring(0, maxLength)
            }
            return clipText
        }

        fun ellipsizeText(text: String, maxLength: Int, gravity: Gravity): String {
            var ellipsizedText = text
            if (text.length > maxLength) {
                // Gravities other than LEFT and RIGHT return the text at full length, even when it
                // is longer than maxLength.
                when (gravity) {
                    // Keeps the first maxLength-3 characters plus three dots, so the result is
                    // exactly maxLength long: "abcdefgh" with 6 gives "abc...". A maxLength below
                    // 3 gives a negative end index and throws.
                    Gravity.LEFT ->
                        ellipsizedText =
                            text.substring(0, maxLength - 3) + "..."

                    // Keeps the last maxLength-3 characters: for "abcdefgh" with 6 the start is
                    // 8-6+3=5, giving "...fgh".
                    Gravity.RIGHT ->
                        ellipsizedText =
                            "..." + text.substring(text.length - maxLength + 3)

                    else -> ellipsizedText = text
                }
            }
            return ellipsizedText
        }

        // Replaces accented letters with plain ASCII equivalents
        private fun replaceSpecialChars(text: String): String {
            // Each replace changes every occurrence of its letter, and letters not in the list
            // pass through unchanged. Some letters map to two characters, so the output can be
            // longer than the input.
            return text
                .replace("\u00c4", "Ae")
                .replace("\u00e4", "ae")
                .replace("\u00d6", "Oe")
                .replace("\u00f6", "oe")
                .replace("\u00dc", "Ue")
                .replace("\u00fc", "ue")
                .replace("\u00c5", "A")
                .replace("\u00e5", "a")
                .replace("\u00c7", "C")
                .replace("\u00e7", "c")
                .replace("\u00d8", "O")
                .replace("\u00f8", "o")
                .replace("\u00d5", "O")
                .replace("\u00f5", "o")
                .replace("\u00c1", "A")
                .replace("\u00e1", "a")
                .replace("\u00c9", "E")
                .replace("\u00e9", "e")
                .replace("\u00cd", "I")
                .replace("\u00ed", "i")
                .replace("\u00d3", "O")
                .replace("\u00f3", "o")
                .replace("\u00dd", "Y")
                .replace("\u00fd", "y")
        }
    }
}
