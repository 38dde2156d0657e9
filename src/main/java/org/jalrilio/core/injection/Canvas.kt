package org.jalrilio.core.injection

import kotlin.reflect.KClass

/** Key of a source: its [type] and an optional [qualifier]. */
public data class CanvasKey<T : Any>(val type: KClass<T>, val qualifier: String?)

/** A container of sources looked up by [CanvasKey]. */
public interface Canvas {

    /** Returns the source under [key], or null when there is none. */
    fun <T : Any> sourceOr(key: CanvasKey<T>): T?

    /** Builds a [MosaicCanvas] on top of this canvas using [build]. */
    suspend fun withLayer(build: CanvasBuilder.() -> Unit): MosaicCanvas
}

/** Collects the sources of a layer. */
public class CanvasBuilder {

    internal val sources: MutableMap<CanvasKey<*>, Any> = mutableMapOf()

    fun <T : Any> source(key: CanvasKey<T>, instance: T) {
        sources[key] = instance
    }
}

/** A layer of sources over [parent], which serves every key the layer lacks. */
public class MosaicCanvas internal constructor(
    private val parent: Canvas,
    private val sources: Map<CanvasKey<*>, Any>,
) : Canvas {

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> sourceOr(key: CanvasKey<T>): T? = sources[key] as? T ?: parent.sourceOr(key)

    override suspend fun withLayer(build: CanvasBuilder.() -> Unit): MosaicCanvas = canvas(this, build)
}

/** Runs [build] on a new [CanvasBuilder]; returns its [MosaicCanvas] over [parent]. */
public fun canvas(parent: Canvas, build: CanvasBuilder.() -> Unit): MosaicCanvas =
    MosaicCanvas(parent, CanvasBuilder().apply(build).sources)
