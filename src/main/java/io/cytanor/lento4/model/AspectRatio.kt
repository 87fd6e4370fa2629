/*
 * Lists the three aspect ratio choices, each with its display label.
 */
package io.cytanor.lento4.model

enum class AspectRatio(val label: String) {
    Full("Full"),
    Four3("4:3"),
    Sixteen9("16:9")
}
