// Stand-in for the Mapbox Maps SDK: where the logo sits on the map view.
package com.mapbox.maps.plugin.logo.generated

import android.view.Gravity

class LogoSettings private constructor(
    internal val position: Int,
    internal val marginTop: Float,
    internal val marginRight: Float,
) {
    internal fun toBuilder(): Builder =
        Builder().setPosition(position).setMarginTop(marginTop).setMarginRight(marginRight)

    class Builder internal constructor() {
        private var position = Gravity.BOTTOM or Gravity.START
        private var marginTop = 4f
        private var marginRight = 4f

        fun setPosition(position: Int): Builder = apply { this.position = position }

        fun setMarginTop(marginTop: Float): Builder = apply { this.marginTop = marginTop }

        fun setMarginRight(marginRight: Float): Builder = apply { this.marginRight = marginRight }

        internal fun build(): LogoSettings = LogoSettings(position, marginTop, marginRight)
    }
}
