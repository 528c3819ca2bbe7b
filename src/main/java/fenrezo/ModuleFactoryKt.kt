/*
 * Builds a Koin module by applying the declaration block; createdAtStart defaults to false.
 */
package fenrezo

import org.koin.core.module.Module

fun createModule(createdAtStart: Boolean = false, moduleDeclaration: Module.() -> Unit): Module =
    Module(createdAtStart).apply(moduleDeclaration)
