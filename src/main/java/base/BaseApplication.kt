package base

import android.app.Application

/**
 * Base of the older version's Application class (Session); it adds nothing to Application.
 */
open class BaseApplication : Application()
