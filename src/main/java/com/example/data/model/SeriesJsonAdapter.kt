/*
 * Reads and writes Series objects as JSON objects keyed by snake_case names, using Moshi's reader
 * and writer. fromJson matches each incoming name against a fixed option list and reads its value
 * with an adapter shared by all fields of that type. It also clears one bit in a mask for each
 * field seen. The mask then decides whether to call the plain constructor or a defaults
 * constructor, which is fetched by reflection and cached in constructorRef. toJson writes all
 * twelve names in the same order as the option list.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SeriesJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Series>() {
  /**
   * Order matters here: selectName returns the index into this list, and each index is tied both
   * to a when branch and to bit n of mask0, so reordering the names breaks both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "series_id", "stream_id",
      "title", "poster", "description", "category_id", "rating", "stream_url", "source_id",
      "section", "year")

  /**
   * One adapter per type is shared by every field of that type; the name argument is only the
   * first field that uses it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * javaObjectType gives the boxed Integer, so a JSON null can come back as a Kotlin null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "stream_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * Looked up once by reflection and then reused; Volatile makes a value written by one thread
   * visible to readers on other threads.
   */
  @Volatile
  private var constructorRef: Constructor<Series>? = null

  override fun toString(): String = "GeneratedJsonAdapter(Series)"

  override fun fromJson(reader: JsonReader): Series {
    var id: String? = null
    var series_id: String? = null
    var stream_id: Int? = null
    var title: String? = null
    var poster: String? = null
    var description: String? = null
    var category_id: String? = null
    var rating: String? = null
    var stream_url: String? = null
    var source_id: String? = null
    var section: String? = null
    var year: Int? = null
    // All 32 bits start set, and reading known name n clears bit n. This happens even when the
    // value read is null, so an explicit null counts as supplied rather than defaulted.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes a whole nested object or array, which keeps the reader aligned on
          // the next name.
          reader.skipValue()
        }
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFE.toInt()
        }
        1 -> {
          series_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFD.toInt()
        }
        2 -> {
          stream_id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFB.toInt()
        }
        3 -> {
          // A JSON null for this non-null field throws a JsonDataException that names the field
          // and the reader path, instead of storing null.
          title = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("title", "title", reader)
          mask0 = mask0 and 0xFFFFFFF7.toInt()
        }
        4 -> {
          poster = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFEF.toInt()
        }
        5 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFDF.toInt()
        }
        6 -> {
          category_id = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("category_id", "category_id", reader)
          mask0 = mask0 and 0xFFFFFFBF.toInt()
        }
        7 -> {
          rating = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFF7F.toInt()
        }
        8 -> {
          stream_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFEFF.toInt()
        }
        9 -> {
          source_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFDFF.toInt()
        }
        10 -> {
          section = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("section", "section", reader)
          mask0 = mask0 and 0xFFFFFBFF.toInt()
        }
        11 -> {
          year = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFF7FF.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // The mask equals 0xFFFFF000 only when all twelve low bits are cleared, that is, when every
    // name appeared; only then is reflection skipped.
    if (mask0 == 0xFFFFF000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return Series(
        id = id,
        series_id = series_id,
        stream_id = stream_id,
        title = title as kotlin.String,
        poster = poster,
        description = description,
        category_id = category_id as kotlin.String,
        rating = rating,
        stream_url = stream_url,
        source_id = source_id,
        section = section as kotlin.String,
        year = year
      )
    }
    // Reflection constructor we either haven't invoked or that won't handle our default arguments
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<Series> = this.constructorRef ?:
        Series::class.java.getDeclaredConstructor(kotlin.String::class.java,
        kotlin.String::class.java, Int::class.javaObjectType, kotlin.String::class.java,
        kotlin.String::class.java, kotlin.String::class.java, kotlin.String::class.java,
        kotlin.String::class.java, kotlin.String::class.java, kotlin.String::class.java,
        kotlin.String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Cached so that later calls with missing fields skip the reflective lookup.
        this.constructorRef = it
      }
    // Kotlin's defaults constructor takes the mask and a marker, and each set bit makes it use
    // that parameter's default. For example, with only title, category_id and section present,
    // bits 3, 6 and 10 are cleared, mask0 is 0xFFFFFBB7, and the other nine fields take their
    // defaults.
    return localConstructor.newInstance(
      id,
      series_id,
      stream_id,
      title,
      poster,
      description,
      category_id,
      rating,
      stream_url,
      source_id,
      section,
      year,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value: Series?) {
    // A null Series is rejected outright rather than written as a JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All twelve names are written every time; whether a null value actually appears in the output
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)

    writer.name("series_id")
    nullableStringAdapter.toJson(writer, value.series_id)

    writer.name("stream_id")
    nullableIntAdapter.toJson(writer, value.stream_id)

    writer.name("title")
    stringAdapter.toJson(writer, value.title)

    writer.name("poster")
    nullableStringAdapter.toJson(writer, value.poster)

    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)

    writer.name("category_id")
    stringAdapter.toJson(writer, value.category_id)

    writer.name("rating")
    nullableStringAdapter.toJson(writer, value.rating)

    writer.name("stream_url")
    nullableStringAdapter.toJson(writer, value.stream_url)

    writer.name("source_id")
    nullableStringAdapter.toJson(writer, value.source_id)

    writer.name("section")
    stringAdapter.toJson(writer, value.section)

    writer.name("year")
    nullableIntAdapter.toJson(writer, value.year)

    writer.endObject()
  }
}
