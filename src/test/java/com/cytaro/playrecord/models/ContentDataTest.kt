/*
 * Pins how ContentData.getContentList maps a JSON array to items, including null values, a null
 * array and entries that aren't objects.
 */
package com.cytaro.playrecord.models

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentDataTest {


    @Test
    fun parsesOneItemPerObject() {
        val list = ContentData.getContentList(JSONArray("""[
            {"Title": "A", "Thumbnail": "a.png", "Thumbnail_Large": "a-large.png", "Content": "a.html"},
            {"Title": null, "Thumbnail": "b.png"}]"""))

        assertEquals(2, list.size)
        assertEquals("A", list[0].title)
        // When both Thumbnail_Large and Thumbnail are present, the large one becomes thumbnail.
        assertEquals("a-large.png", list[0].thumbnail)
        assertEquals("a.html", list[0].content)
        assertEquals("b.png", list[1].thumbnail)
        // A null or missing Title or Content leaves that lateinit property unset, so reading it
        // throws instead of giving null.
        assertThrows(UninitializedPropertyAccessException::class.java) { list[1].title }
        assertThrows(UninitializedPropertyAccessException::class.java) { list[1].content }
    }

    @Test
    fun nullArrayIsEmptyAndNonObjectIsSkipped() {
        // A null array, which MainActivity passes when the reply has no data, gives an empty list.
        assertTrue(ContentData.getContentList(null).isEmpty())

        val list = ContentData.getContentList(JSONArray("""[{"Title": "A"}, "B", {"Title": "C"}]"""))
        // The string "B" is skipped rather than turned into an item, and the objects keep their
        // order.
        assertEquals(listOf("A", "C"), list.map { it.title })
    }
}
