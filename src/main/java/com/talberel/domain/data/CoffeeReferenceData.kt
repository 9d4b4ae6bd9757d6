/*
 * Holds fixed reference lists for coffee metadata (processing methods, origin countries, taste
 * tags, bean types) and maps taste tags to display labels.
 */
package com.talberel.domain.data

object CoffeeReferenceData {
    val processingMethods: List<String> = listOf(
        "Washed", "Natural", "Honey", "Pulped Natural", "Wet Hulled", "Monsooned", "Experimental"
    )

    /**
     * Sorted once when the object is initialized, so the order written in the source does not
     * affect the order callers see.
     */
    val masterCountryList: List<String> = listOf(
        "Brazil","Burundi","Colombia","Costa Rica","Ecuador","El Salvador","Ethiopia","Guatemala","Honduras","India","Indonesia","Kenya","Mexico","Nicaragua","Panama","Papua New Guinea","Peru","Rwanda","Sumatra","Tanzania","Uganda","Vietnam"
    ).sorted()

    val tasteCatalog: List<String> = listOf(
        "chocolate","hazelnut","berry","marzipan","nutty","honey","caramel","vanilla","cherry","apple","citrus","cookie","grape","toffee","wine notes","floral"
    )

    val beanTypes: List<String> = listOf("Arabica", "Robusta")

    /**
     * Matching ignores case, so "WINE NOTES" gives "Wine Notes"; an unknown tag such as "smoky"
     * only has its first character title-cased, giving "Smoky".
     */
    fun tasteDisplayName(tag: String): String = when (tag.lowercase()) {
        "chocolate" -> "Chocolate"
        "hazelnut" -> "Hazelnut"
        "berry" -> "Berry"
        "marzipan" -> "Marzipan"
        "nutty" -> "Nutty"
        "honey" -> "Honey"
        "caramel" -> "Caramel"
        "vanilla" -> "Vanilla"
        "cherry" -> "Cherry"
        "apple" -> "Apple"
        "citrus" -> "Citrus"
        "cookie" -> "Cookie"
        "grape" -> "Grape"
        "toffee" -> "Toffee"
        "wine notes" -> "Wine Notes"
        "floral" -> "Floral"
        else -> tag.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
    }
}
