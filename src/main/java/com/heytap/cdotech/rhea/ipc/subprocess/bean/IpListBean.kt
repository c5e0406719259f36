/*
 * Payload pairing a plugin name with an IpList kept in a mutable property.
 */
package com.heytap.cdotech.rhea.ipc.subprocess.bean

import bridge.IpList

class IpListBean(ipList: IpList,pluginName:String): BaseBean(pluginName) {

   var ipList: IpList = ipList
}
