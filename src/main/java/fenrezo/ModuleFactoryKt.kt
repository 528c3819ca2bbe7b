package fenrezo

import module.ModuleBuilder

/**
 * The declaration block runs on the new builder before it is returned; modules are not created at
 * start unless asked.
 */
fun createModule(createdAtStart: Boolean = false, moduleDeclaration: ModuleBuilder.() -> Unit): ModuleBuilder =
    ModuleBuilder(createdAtStart).apply(moduleDeclaration)
