package org.jalrilio.test

import kotlin.reflect.KClass
import org.jalrilio.core.injection.Canvas
import org.jalrilio.core.injection.CanvasBuilder
import org.jalrilio.core.injection.CanvasKey
import org.jalrilio.core.injection.MosaicCanvas
import org.jalrilio.core.injection.canvas

/**
 * Test-friendly [Canvas] with directly registered sources — no module tree required.
 *
 * Sources are looked up from a backing map filled through [register].
 *
 * Supports [withLayer] so create/update functions can be called inside a
 * canvas scope built on top of this one.
 */
public class MockCanvas : Canvas {

    private val registry: MutableMap<CanvasKey<*>, Any> = mutableMapOf()

    // ── Registration ──────────────────────────────────────────────────────────

    fun <T : Any> register(type: KClass<T>, instance: T) {
        // A null qualifier keeps this apart from qualified entries of the same type; registering
        // an existing key again replaces its instance.
        registry[CanvasKey(type, qualifier = null)] = instance
    }

    fun <T : Any> register(type: KClass<T>, qualifier: String, instance: T) {
        registry[CanvasKey(type, qualifier)] = instance
    }

    fun <T : Any> register(key: CanvasKey<T>, instance: T) {
        registry[key] = instance
    }

    /**
     * Returns null when nothing is registered under this exact key; type and qualifier must both
     * match.
     */
    override fun <T : Any> sourceOr(key: CanvasKey<T>): T? {
        // T is erased, so this cast cannot reject a wrongly typed entry; a mismatch surfaces where
        // the caller uses the value.
        @Suppress("UNCHECKED_CAST")
        return registry[key] as? T
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    /**
     * Builds a [MosaicCanvas] on top of this canvas using [build].
     */
    override suspend fun withLayer(build: CanvasBuilder.() -> Unit): MosaicCanvas = canvas(this, build)
}
