/*
 * Turns country names and stored location or dial-code strings into display text that starts with
 * a flag emoji. A name is matched against a fixed table to get a two-letter code. getFlagEmoji
 * turns that code into two regional indicator code points, and codePointToEmoji writes each one as
 * UTF-16 text. The three format functions trim and null-check their inputs, then all go through
 * flagForCountry, so an unknown name gets the globe emoji instead of an error. The object keeps no
 * state, so its functions can be called in any order.
 */
package com.peltarix.welnelio.composeapp

/**
 * Country + flag emoji utilities.
 *
 *  - flagForCountry(name) -> "🇸🇱" given "Sierra Leone", via a lookup table of country names.
 *  - formatCountryWithFlag(name) -> "🇸🇱 Sierra Leone" for display strings.
 *  - formatLocation(city, country) -> "City, 🇸🇱 Country".
 *  - formatCountryCode(value) -> "🇸🇱 +232 (Sierra Leone)" for a stored "+232 (Sierra Leone)".
 *
 * Emoji regional-indicator pairs: each two-letter ISO 3166-1 alpha-2 code maps to a
 * pair of Unicode regional indicator symbols A (U+1F1E6) through Z (U+1F1FF).
 */
object CountryUtils {

    // Encodes a code point as a string, using a surrogate pair above the BMP.
    private fun codePointToEmoji(cp: Int): String {
        // For every value getFlagEmoji passes in, this first branch runs, because any BMP char
        // offset from 0x1F1E6 stays above 0x10000. For example, 'S' gives 0x1F1F8. Subtracting
        // 0x10000 leaves 0xF1F8, so high = 0xD800 + 0x3C = 0xD83C and low = 0xDC00 + 0x1F8 =
        // 0xDDF8.
        return if (cp >= 0x10000) {
            val high = 0xD800 + ((cp - 0x10000) shr 10)
            val low = 0xDC00 + ((cp - 0x10000) and 0x3FF)
            "" + high.toChar() + low.toChar()
        } else cp.toChar().toString()
    }

    /** Two-letter ISO 3166-1 alpha-2 country code -> flag emoji; 🌐 for any other length. */
    fun getFlagEmoji(countryCode: String): String {
        // Uppercasing first lets "sl" and "SL" give the same flag, since the offset below is
        // measured from 'A'.
        val code = countryCode.uppercase()
        // The length is counted in UTF-16 chars after uppercasing, so empty or three-letter input
        // gets the globe emoji.
        if (code.length != 2) return "🌐"
        // Each letter's distance from 'A' (0x41) picks its regional indicator. For example, 'S'
        // (0x53) is 18 past 'A', which gives 0x1F1E6 + 18 = 0x1F1F8.
        val first = 0x1F1E6 + (code[0].code - 0x41)
        val second = 0x1F1E6 + (code[1].code - 0x41)
        // The result is always four UTF-16 chars, two surrogate pairs, one for each letter.
        return codePointToEmoji(first) + codePointToEmoji(second)
    }

    /**
     * Full country name -> flag emoji. Defaults to 🌐 when the country is unknown.
     */
    fun flagForCountry(country: String): String {
        // Matching is exact and case-sensitive once outer spaces are trimmed. Entries such as
        // "Czechia (Czech Republic)" or "Myanmar (formerly Burma)" match only when the input
        // carries the same parenthetical text, and any other spelling falls through to else.
        val iso = when (country.trim()) {
            "Albania" -> "AL"
            "Algeria" -> "DZ"
            "Andorra" -> "AD"
            "Angola" -> "AO"
            "Antigua and Barbuda" -> "AG"
            "Argentina" -> "AR"
            "Armenia" -> "AM"
            "Australia" -> "AU"
            "Austria" -> "AT"
            "Azerbaijan" -> "AZ"
            "Bahamas" -> "BS"
            "Bahrain" -> "BH"
            "Bangladeshi Saltanat" -> "BD"
            "Barbados" -> "BB"
            "Belarus" -> "BY"
            "Belgium" -> "BE"
            "Belize" -> "BZ"
            "Benin" -> "BJ"
            "Bhutan" -> "BT"
            "Bolivia" -> "BO"
            "Bosnia and Herzegovina" -> "BA"
            "Botswana" -> "BW"
            "Brazil" -> "BR"
            "Brunei" -> "BN"
            "Bulgaria" -> "BG"
            "Burkina Faso" -> "BF"
            "Burundi" -> "BI"
            "Cabo Verde" -> "CV"
            "Cambodia" -> "KH"
            "Cameroon" -> "CM"
            "Canada" -> "CA"
            "Central African Republic" -> "CF"
            "Chad" -> "TD"
            "Chile" -> "CL"
            "China" -> "CN"
            "Colombia" -> "CO"
            "Comoros" -> "KM"
            "Congo (Congo-Brazzaville)" -> "CG"
            "Costa Rica" -> "CR"
            "Croatia" -> "HR"
            "Cuba" -> "CU"
            "Cyprus" -> "CY"
            "Czechia (Czech Republic)" -> "CZ"
            "Democratic Republic of the Congo" -> "CD"
            "Denmark" -> "DK"
            "Djibouti" -> "DJ"
            "Dominica" -> "DM"
            "Dominican Republic" -> "DO"
            "Ecuador" -> "EC"
            "Egypt" -> "EG"
            "El Salvador" -> "SV"
            "Equatorial Guinea" -> "GQ"
            "Eritrea" -> "ER"
            "Estonia" -> "EE"
            "Eswatini" -> "SZ"
            "Ethiopia" -> "ET"
            "Fiji" -> "FJ"
            "Finland" -> "FI"
            "France" -> "FR"
            "Gabon" -> "GA"
            "Gambia" -> "GM"
            "Georgia" -> "GE"
            "Germany" -> "DE"
            "Ghana" -> "GH"
            "Greece" -> "GR"
            "Grenada" -> "GD"
            "Guatemala" -> "GT"
            "Guinea" -> "GN"
            "Guinea-Bissau" -> "GW"
            "Guyana" -> "GY"
            "Haiti" -> "HT"
            "Holy See" -> "VA"
            "Honduras" -> "HN"
            "Hungary" -> "HU"
            "Iceland" -> "IS"
            "India" -> "IN"
            "Indonesia" -> "ID"
            "Iran" -> "IR"
            "Iraq" -> "IQ"
            "Ireland" -> "IE"
            "Islamic Emirates Of Afghanistan" -> "AF"
            "Italy" -> "IT"
            "Jamaica" -> "JM"
            "Japan" -> "JP"
            "Jordan" -> "JO"
            "Kazakhstan" -> "KZ"
            "Kenya" -> "KE"
            "Kiribati" -> "KI"
            "Kuwait" -> "KW"
            "Kyrgyzstan" -> "KG"
            "Laos" -> "LA"
            "Latvia" -> "LV"
            "Lebanon" -> "LB"
            "Lesotho" -> "LS"
            "Liberia" -> "LR"
            "Libya" -> "LY"
            "Liechtenstein" -> "LI"
            "Lithuania" -> "LT"
            "Luxembourg" -> "LU"
            "Madagascar" -> "MG"
            "Malawi" -> "MW"
            "Malaysia" -> "MY"
            "Maldives" -> "MV"
            "Mali" -> "ML"
            "Malta" -> "MT"
            "Marshall Islands" -> "MH"
            "Mauritania" -> "MR"
            "Mauritius" -> "MU"
            "Mexico" -> "MX"
            "Micronesia" -> "FM"
            "Moldova" -> "MD"
            "Monaco" -> "MC"
            "Mongolia" -> "MN"
            "Montenegro" -> "ME"
            "Morocco" -> "MA"
            "Mozambique" -> "MZ"
            "Myanmar (formerly Burma)" -> "MM"
            "Namibia" -> "NA"
            "Nauru" -> "NR"
            "Nepal" -> "NP"
            "Netherlands" -> "NL"
            "New Zealand" -> "NZ"
            "Nicaragua" -> "NI"
            "Niger" -> "NE"
            "Nigeria" -> "NG"
            "North Korea" -> "KP"
            "North Macedonia" -> "MK"
            "Norway" -> "NO"
            "Oman" -> "OM"
            "Pakistan" -> "PK"
            "Palau" -> "PW"
            "Palestine State" -> "PS"
            "Panama" -> "PA"
            "Papua New Guinea" -> "PG"
            "Paraguay" -> "PY"
            "Peru" -> "PE"
            "Philippines" -> "PH"
            "Poland" -> "PL"
            "Portugal" -> "PT"
            "Qatar" -> "QA"
            "Romania" -> "RO"
            "Russia" -> "RU"
            "Rwanda" -> "RW"
            "Saint Kitts and Nevis" -> "KN"
            "Saint Lucia" -> "LC"
            "Saint Vincent and the Grenadines" -> "VC"
            "Samoa" -> "WS"
            "San Marino" -> "SM"
            "Sao Tome and Principe" -> "ST"
            "Saudi Arabia" -> "SA"
            "Senegal" -> "SN"
            "Serbia" -> "RS"
            "Seychelles" -> "SC"
            "Sierra Leone" -> "SL"
            "Singapore" -> "SG"
            "Slovakia" -> "SK"
            "Slovenia" -> "SI"
            "Solomon Islands" -> "SB"
            "Somalia" -> "SO"
            "South Africa" -> "ZA"
            "South Korea" -> "KR"
            "South Sudan" -> "SS"
            "Spain" -> "ES"
            "Sri Lanka" -> "LK"
            "Sudan" -> "SD"
            "Suriname" -> "SR"
            "Sweden" -> "SE"
            "Switzerland" -> "CH"
            "Syria" -> "SY"
            "Tajikistan" -> "TJ"
            "Tanzania" -> "TZ"
            "Thailand" -> "TH"
            "Timor-Leste" -> "TL"
            "Togo" -> "TG"
            "Tonga" -> "TO"
            "Trinidad and Tobago" -> "TT"
            "Tunisia" -> "TN"
            "Turkey" -> "TR"
            "Turkmenistan" -> "TM"
            "Tuvalu" -> "TV"
            "Uganda" -> "UG"
            "Ukraine" -> "UA"
            "United Arab Emirates" -> "AE"
            "United Kingdom" -> "GB"
            "United States of America" -> "US"
            "Uruguay" -> "UY"
            "Uzbekistan" -> "UZ"
            "Vanuatu" -> "VU"
            "Venezuela" -> "VE"
            "Vietnam" -> "VN"
            "Yemen" -> "YE"
            "Zambia" -> "ZM"
            "Zimbabwe" -> "ZW"
            else -> null
        }
        // A null code means the name was not in the table. It gets the same globe emoji that
        // getFlagEmoji returns for a code of the wrong length.
        return if (iso != null) getFlagEmoji(iso) else "🌐"
    }

    /**
     * Display format for a country name: "<flag> <country>".
     * Returns empty string for null/blank.
     */
    fun formatCountryWithFlag(country: String?): String {
        // Null, empty and whitespace-only input all give an empty string, not a lone globe emoji.
        if (country.isNullOrBlank()) return ""
        // The trimmed name is used both for the lookup and for the displayed text, so surrounding
        // spaces never show up in the output.
        val trimmed = country.trim()
        return "${flagForCountry(trimmed)} $trimmed"
    }

    /**
     * Display format for a "city, country" pair: "City, <flag> <country>".
     *
     * Empty-safe:
     *  - city + country      -> "City, 🇸🇱 Country"
     *  - city only           -> "City"
     *  - country only        -> "🇸🇱 Country"
     *  - both missing/blank  -> ""
     */
    fun formatLocation(city: String?, country: String?): String {
        // Null is turned into an empty string here, so the branches below only need to test for
        // emptiness.
        val trimmedCity = city?.trim().orEmpty()
        val trimmedCountry = country?.trim().orEmpty()
        return when {
            // This branch also covers the case where both are missing: an empty country makes
            // formatCountryWithFlag return "", so the result is empty with no stray comma.
            trimmedCity.isEmpty() -> formatCountryWithFlag(trimmedCountry)
            // This check must come after the city check. At this point the city is known to be
            // non-empty, so the city is returned alone, with no flag.
            trimmedCountry.isEmpty() -> trimmedCity
            else -> "$trimmedCity, ${formatCountryWithFlag(trimmedCountry)}"
        }
    }

    /**
     * Display format for a stored dial-code value (e.g. "+232 (Sierra Leone)") whose country
     * name sits inside parentheses; we extract it and prepend its flag.
     *
     * If the input doesn't look like "code (Country)", the raw value is returned unchanged.
     */
    fun formatCountryCode(storedValue: String?): String {
        // Null or blank input gives an empty string, the same as formatCountryWithFlag.
        if (storedValue.isNullOrBlank()) return ""
        // Only the first '(' and the first ')' are used. In "+1 (A) (B)" the name is "A", and
        // everything after the first ')' is dropped.
        val openParen = storedValue.indexOf('(')
        val closeParen = storedValue.indexOf(')')
        // Input with no parentheses, or with ')' before '(', is returned unchanged and untrimmed.
        // For example, "+232 Sierra Leone" comes back as is.
        if (openParen == -1 || closeParen == -1 || closeParen <= openParen) return storedValue
        // For "+232 (Sierra Leone)", openParen is 5 and closeParen is 18, so the substring from 6
        // to 18 gives "Sierra Leone". The dial code below is the substring from 0 to 5, "+232 ",
        // trimmed to "+232".
        val countryName = storedValue.substring(openParen + 1, closeParen).trim()
        val dialCode = storedValue.substring(0, openParen).trim()
        // The output is rebuilt from the trimmed parts, giving "🇸🇱 +232 (Sierra Leone)". A name
        // not in the table still comes out in this shape, with the globe emoji as its flag.
        return "${flagForCountry(countryName)} $dialCode ($countryName)"
    }
}
