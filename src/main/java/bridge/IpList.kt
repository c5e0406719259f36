package bridge

import java.io.Serializable

/**
 * The address list handed to a plugin (IpListBean carries it over the IPC link, so it is
 * Serializable).
 */
class IpList : Serializable
