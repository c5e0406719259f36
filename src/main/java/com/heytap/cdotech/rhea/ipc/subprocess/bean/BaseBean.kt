/*
 * Base payload holding the plugin name; Serializable, so subclasses can use Java serialization.
 */
package com.heytap.cdotech.rhea.ipc.subprocess.bean

import java.io.Serializable

open class BaseBean(open var pluginName: String) : Serializable
