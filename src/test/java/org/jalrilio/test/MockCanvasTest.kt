/*
 * Checks that MockCanvas looks sources up by type and qualifier together, and that layers stacked
 * with withLayer fall back to the canvas below; withLayer suspends, so the second test runs inside
 * runBlocking.
 */
package org.jalrilio.test

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking
import org.jalrilio.core.injection.CanvasKey

class MockCanvasTest {

    private val plain = CanvasKey(String::class, null)
    private val named = CanvasKey(String::class, "n")

    @Test
    fun looksUpByTypeAndQualifier() {
        val canvas = MockCanvas()
        canvas.register(String::class, "old")
        canvas.register(String::class, "n", "named")
        // The assertion below expects this later value under the same key to replace "old".
        canvas.register(plain, "new")
        assertEquals("new", canvas.sourceOr(plain))
        assertEquals("named", canvas.sourceOr(named))
        assertNull(canvas.sourceOr(CanvasKey(String::class, "x")))
        assertNull(canvas.sourceOr(CanvasKey(Int::class, null)))
    }

    @Test
    fun layerFallsBackToCanvasBelow() = runBlocking {
        val canvas = MockCanvas()
        canvas.register(plain, "below")
        canvas.register(Int::class, 1)
        // The Int key reaches top only through both layers, since neither layer declares it.
        val top = canvas.withLayer { source(plain, "layer") }.withLayer { source(named, "top") }
        assertEquals("layer", top.sourceOr(plain))
        assertEquals("top", top.sourceOr(named))
        assertEquals(1, top.sourceOr(CanvasKey(Int::class, null)))
    }
}
