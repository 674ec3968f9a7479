/*
 * Converts one JSON object to a Child and back with Moshi, delegating each property to a per-type
 * adapter obtained from the Moshi instance at construction. Reading walks the object once and
 * records in a bitmask which of the 17 known names were seen. If every name appeared, it builds
 * Child directly; otherwise it goes through Child's synthetic defaults constructor, which is found
 * by reflection once and then cached. Writing emits all 17 names in a fixed order. Nested children
 * lists use a List<Child> adapter resolved by Moshi, so each nested element is read and written
 * through whatever adapter Moshi holds for Child.
 */
package com.drarato.compass.network.response.prescription

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChildJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Child>() {
  /**
   * Filled lazily on the first read that lacks a property; volatile so other threads see the
   * cached constructor, and a race only means the same reflective lookup runs twice with the same
   * result.
   */
  @Volatile
  private var constructorRef: Constructor<Child>? = null

  /**
   * selectName returns a name's position in this list, so the order here must match the when
   * branches in fromJson and the bit numbers cleared in mask0; reordering any entry breaks that
   * mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("attributeSequence", "children",
      "detailGroup", "displayIfNoValue", "inRange", "sectionControlTypeID", "sectionID", "modelRowID",
      "sectionGroupID", "sectionName", "value", "documentDetailID", "valueDate",
      "isRefreshButtonEnabled", "isLoaded", "isVisitDateDropdownEnabled",
      "isLocationDropdownEnabled")

  /**
   * Shared by every nullable Int property, not only the one named here; the Boolean and String
   * adapters below are shared the same way.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "attributeSequence")

  private val nullableListOfChildAdapter: JsonAdapter<List<Child>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Child::class.java), emptySet(),
      "children")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "displayIfNoValue")

  /**
   * Non-null Int adapter, used only for sectionControlTypeID, the one property that rejects a JSON
   * null.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "sectionControlTypeID")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "modelRowID")

  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Child").append(')') }

  /**
   * Unknown names are skipped and a repeated name overwrites the earlier value. Nulls are kept for
   * every property except sectionControlTypeID.
   */
  override fun fromJson(reader: JsonReader): Child {
    var attributeSequence: Int? = null
    var children: List<Child>? = null
    var detailGroup: Int? = null
    var displayIfNoValue: Boolean? = null
    var inRange: Boolean? = null
    // Starts at 0 rather than null so it can be passed as a primitive int to the defaults
    // constructor when absent; there bit 5 stays set, so Child's own default replaces this 0.
    var sectionControlTypeID: Int? = 0
    var sectionID: Int? = null
    var modelRowID: String? = null
    var sectionGroupID: Int? = null
    var sectionName: String? = null
    var value: String? = null
    var documentDetailID: Int? = null
    var valueDate: String? = null
    var isRefreshButtonEnabled: Boolean? = null
    var isLoaded: Boolean? = null
    var isVisitDateDropdownEnabled: Boolean? = null
    var isLocationDropdownEnabled: Boolean? = null
    // Each cleared bit marks a property that was present in the JSON.
    var mask0 = -1
    // Fails if the reader is not at the start of an object, so a JSON array or scalar in place of
    // a Child is rejected here.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          attributeSequence = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          children = nullableListOfChildAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          detailGroup = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          displayIfNoValue = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          inRange = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          // A JSON null here fails the whole read with an exception naming the property and reader
          // path, instead of storing null.
          sectionControlTypeID =
              intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sectionControlTypeID",
               "sectionControlTypeID", reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          sectionID = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          modelRowID = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          sectionGroupID = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          sectionName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          value = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          documentDetailID = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        12 -> {
          valueDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 12).inv()
        }
        13 -> {
          isRefreshButtonEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 13).inv()
        }
        14 -> {
          isLoaded = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 14).inv()
        }
        15 -> {
          isVisitDateDropdownEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 15).inv()
        }
        16 -> {
          isLocationDropdownEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 16).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // mask0 starts as all ones and each of bits 0 to 16 is cleared when its name is read, so
    // seeing all 17 names leaves exactly 0xfffe0000. If only sectionControlTypeID is missing, bit
    // 5 stays set, mask0 is 0xfffe0020, and the fast path is skipped.
    if (mask0 == 0xfffe0000.toInt()) {
      // All properties were present, so no defaults are needed.
      return Child(
          attributeSequence = attributeSequence,
          children = children,
          detailGroup = detailGroup,
          displayIfNoValue = displayIfNoValue,
          inRange = inRange,
          sectionControlTypeID = sectionControlTypeID as Int,
          sectionID = sectionID,
          modelRowID = modelRowID,
          sectionGroupID = sectionGroupID,
          sectionName = sectionName,
          value = value,
          documentDetailID = documentDetailID,
          valueDate = valueDate,
          isRefreshButtonEnabled = isRefreshButtonEnabled,
          isLoaded = isLoaded,
          isVisitDateDropdownEnabled = isVisitDateDropdownEnabled,
          isLocationDropdownEnabled = isLocationDropdownEnabled
      )
    }
    // Missing properties get their defaults through the synthetic defaults constructor.
    val localConstructor: Constructor<Child> = this.constructorRef
        ?: Child::class.java.getDeclaredConstructor(Int::class.javaObjectType, List::class.java,
            Int::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Int::class.javaPrimitiveType, Int::class.javaObjectType, String::class.java,
            Int::class.javaObjectType, String::class.java, String::class.java,
            Int::class.javaObjectType, String::class.java, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Arguments follow the declared parameter order, then mask0, whose set bits tell the
    // constructor which arguments to replace with Child's declared defaults, then a null marker.
    // Bits 17 and up are also set but correspond to no parameter.
    return localConstructor.newInstance(
        attributeSequence,
        children,
        detailGroup,
        displayIfNoValue,
        inRange,
        sectionControlTypeID,
        sectionID,
        modelRowID,
        sectionGroupID,
        sectionName,
        value,
        documentDetailID,
        valueDate,
        isRefreshButtonEnabled,
        isLoaded,
        isVisitDateDropdownEnabled,
        isLocationDropdownEnabled,
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  /**
   * Writes every property, passing nulls to the nullable adapters; whether a null name and value
   * actually appear in the output depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: Child?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("attributeSequence")
    nullableIntAdapter.toJson(writer, value.attributeSequence)
    writer.name("children")
    nullableListOfChildAdapter.toJson(writer, value.children)
    writer.name("detailGroup")
    nullableIntAdapter.toJson(writer, value.detailGroup)
    writer.name("displayIfNoValue")
    nullableBooleanAdapter.toJson(writer, value.displayIfNoValue)
    writer.name("inRange")
    nullableBooleanAdapter.toJson(writer, value.inRange)
    writer.name("sectionControlTypeID")
    intAdapter.toJson(writer, value.sectionControlTypeID)
    writer.name("sectionID")
    nullableIntAdapter.toJson(writer, value.sectionID)
    writer.name("modelRowID")
    nullableStringAdapter.toJson(writer, value.modelRowID)
    writer.name("sectionGroupID")
    nullableIntAdapter.toJson(writer, value.sectionGroupID)
    writer.name("sectionName")
    nullableStringAdapter.toJson(writer, value.sectionName)
    writer.name("value")
    nullableStringAdapter.toJson(writer, value.value)
    writer.name("documentDetailID")
    nullableIntAdapter.toJson(writer, value.documentDetailID)
    writer.name("valueDate")
    nullableStringAdapter.toJson(writer, value.valueDate)
    writer.name("isRefreshButtonEnabled")
    nullableBooleanAdapter.toJson(writer, value.isRefreshButtonEnabled)
    writer.name("isLoaded")
    nullableBooleanAdapter.toJson(writer, value.isLoaded)
    writer.name("isVisitDateDropdownEnabled")
    nullableBooleanAdapter.toJson(writer, value.isVisitDateDropdownEnabled)
    writer.name("isLocationDropdownEnabled")
    nullableBooleanAdapter.toJson(writer, value.isLocationDropdownEnabled)
    writer.endObject()
  }
}
