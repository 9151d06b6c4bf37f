/*
 * Runs the given action on a fresh Config.Builder, then returns what it builds.
 */
package app.dsl

import actions.OnEventClickAction
import config.Config

public fun buildConfig(init: OnEventClickAction): Config {
    val builder = Config.Builder()
    init.invoke(builder)
    return builder.build()
}
