/*
 * Holds one page's identity and statistics and flattens them into one map for reporting. toStatMap
 * layers the maps in order: upstream params, then component stats, then common fields looked up by
 * extJumpTag, then page_id and page_status. Later layers overwrite earlier keys. addStats feeds
 * only the component layer, viewLayerStat.
 */
package card.info

import app.stat.CdoStatManager
import java.util.concurrent.ConcurrentHashMap

data class CardPageInfo(
        // 页面号
        val pageId: String,
        // 入口号
        val installTrackId: String,
        // 页面状态
        var pageStatus: String,
        // 用于查询公共统计字段的跳转标签
        val extJumpTag: String,
        // 上游传递的参数上报字段
        val pageParam: ConcurrentHashMap<String, String> = ConcurrentHashMap(),
        // 页面内部组件独自上报的参数
        val viewLayerStat: ConcurrentHashMap<String, String> = ConcurrentHashMap()
) {
    fun toStatMap(): HashMap<String, String> {
        val map: HashMap<String, String> = HashMap<String, String>()
        map.putAll(pageParam)
        map.putAll(viewLayerStat)
        // 将 extJumpTag 拿着去 CdoStatManager查询对应的 common 字段上报
        map.putAll(CdoStatManager.getCommonStatMapByTag(extJumpTag))
        // These two keys are written last, so they override any same-named key from the maps
        // above.
        map.put("page_id", pageId)
        map.put("page_status", pageStatus)
        return map
    }

    /**
     * An empty statMap returns before clearing, so clearFirst has no effect when statMap is empty.
     */
    fun addStats(statMap: Map<String?, String?>, clearFirst: Boolean = false) {
        if (statMap.isEmpty()) {
            return
        }
        if (clearFirst) {
            viewLayerStat.clear()
        }
        for (entry in statMap.entries) {
            // 需要注意空 key 的场景，不能使用  +=
            if (entry.key != null && entry.value != null) {
                // Entries with a null key or value are skipped, because ConcurrentHashMap rejects
                // nulls.
                viewLayerStat.put(entry.key!!, entry.value!!)
            }
        }
    }
}
