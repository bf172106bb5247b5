/*
 * Converts Movie to and from JSON objects with Moshi, using the snake_case keys listed in options.
 * Reading walks the object once: it stores each recognised field in a local and clears that
 * field's bit in a mask, and it skips unknown keys. If all eleven keys arrived, the primary
 * constructor is called directly. Otherwise a cached reflective constructor receives the mask, and
 * Kotlin fills the absent properties with their declared defaults. Writing always emits all eleven
 * keys in one fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST", "unused")
class MovieJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Movie>() {
    /**
     * This order fixes the indices that selectName returns, so the when branches 0 to 10 and the
     * mask bits (1 shl index) must stay aligned with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "stream_id",
        "title",
        "poster",
        "description",
        "category_id",
        "rating",
        "stream_url",
        "source_id",
        "section",
        "year",
    )

    /**
     * Shared by the four non-null string properties: id, title, category_id and section.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id",
    )

    /**
     * Used only for stream_id, through the primitive int type.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "stream_id",
    )

    /**
     * Used for poster, description, rating, stream_url and source_id, where a JSON null is kept as
     * a Kotlin null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "poster")

    /**
     * Uses the boxed Integer type so that year can hold null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "year")

    @Volatile
    private var constructorRef: Constructor<Movie>? = null

    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Movie").append(')')
    }

    override fun fromJson(reader: JsonReader): Movie? {
        var id: String? = null
        // Starts at 0 rather than null. If stream_id is absent, its mask bit stays set and the
        // constructor substitutes Movie's own default, so this 0 is then ignored.
        var streamId: Int? = 0
        var title: String? = null
        var poster: String? = null
        var description: String? = null
        var categoryId: String? = null
        var rating: String? = null
        var streamUrl: String? = null
        var sourceId: String? = null
        var section: String? = null
        var year: Int? = null
        // Each cleared bit marks a field read from the JSON; set bits fall back to the defaults
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the current key against options and returns its index, or -1 when
            // the key is not listed.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a non-null property throws an error naming both the Kotlin
                    // property and the JSON key, instead of falling back to a default.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    streamId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stream_id", "stream_id", reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    // An explicit JSON null still clears the bit, so the property becomes null
                    // rather than taking its default, which here is also null.
                    poster = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    categoryId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category_id", "category_id", reader)
                    mask0 = mask0 and (32.inv())
                }
                6 -> {
                    rating = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (64.inv())
                }
                7 -> {
                    streamUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (128.inv())
                }
                8 -> {
                    sourceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (256.inv())
                }
                9 -> {
                    section = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("section", "section", reader)
                    mask0 = mask0 and (512.inv())
                }
                10 -> {
                    year = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1024.inv())
                }
                -1 -> {
                    // An unknown key is consumed along with its whole value, nested content
                    // included, so the loop resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffff800 has only its low eleven bits cleared, which means every field was read. For
        // example, with only id and title present, mask0 is -1 and not 1 and not 4, which is
        // 0xfffffffa, so the else branch runs.
        if (mask0 == 0xfffff800.toInt()) {
            // Every non-null local was assigned on this path, so the !! assertions hold.
            return Movie(
                id = id!!,
                stream_id = streamId!!,
                title = title!!,
                poster = poster,
                description = description,
                category_id = categoryId!!,
                rating = rating,
                stream_url = streamUrl,
                source_id = sourceId,
                section = section!!,
                year = year,
            )
        } else {
            @Suppress("DEPRECATION")
            val localConstructor = constructorRef ?: run {
                // Kotlin's synthetic constructor for default arguments takes the eleven property
                // types, then an int mask whose set bits select defaults, then a marker parameter.
                Movie::class.java.getDeclaredConstructor(
                    String::class.java,
                    Int::class.javaPrimitiveType!!,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    Integer::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }
            }
            // Passes the mask and a null marker. Each property whose bit is still set takes
            // Movie's default; for example, a missing section becomes "movies".
            return localConstructor.newInstance(
                id,
                streamId,
                title,
                poster,
                description,
                categoryId,
                rating,
                streamUrl,
                sourceId,
                section,
                year,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Movie?) {
        // This adapter never writes a top-level null itself; nullSafe() wraps it to handle that
        // case.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All eleven keys are written in the same order as options, whatever their values.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("stream_id")
        intAdapter.toJson(writer, value_.stream_id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("poster")
        nullableStringAdapter.toJson(writer, value_.poster)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("category_id")
        stringAdapter.toJson(writer, value_.category_id)
        writer.name("rating")
        nullableStringAdapter.toJson(writer, value_.rating)
        writer.name("stream_url")
        nullableStringAdapter.toJson(writer, value_.stream_url)
        writer.name("source_id")
        nullableStringAdapter.toJson(writer, value_.source_id)
        writer.name("section")
        stringAdapter.toJson(writer, value_.section)
        writer.name("year")
        nullableIntAdapter.toJson(writer, value_.year)
        writer.endObject()
    }
}
