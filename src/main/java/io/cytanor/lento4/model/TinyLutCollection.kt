/*
 * Groups TinyLut entries under one brand name, kept as an ordered list.
 */
package io.cytanor.lento4.model

data class TinyLutCollection(val brand: String, val tinyLuts: List<TinyLut>)
