/*
 * Keeps one app's global cloud-control settings in one object. Assigning appConfig clamps its
 * upload and hash fields into bounds. setAreaHosts picks the business and technical domains from
 * area host entries by their tag. setEventRules and setEventBlackList rebuild lookup maps keyed by
 * "eventType_eventId". Each setter replaces its data with a single assignment. The two map setters
 * ignore an empty list, so the earlier map is kept.
 */
package app.cloudconfig

import com.heytap.nearx.cloudconfig.AreaHostEntity
import com.oplus.nearx.track.internal.common.b_2
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.utils.t_2
import java.util.concurrent.ConcurrentHashMap

/**
 * Class: 全局管控配置
 *
 */
class AppGlobalCloudConfig {
	companion object {
	}

	/**
	 * Every assigned value goes through clampAppConfig. That method changes the passed object's
	 * fields in place and then stores that same object.
	 */
	var appConfig: AppConfigEntity = AppConfigEntity()
		set(value) {
			field = clampAppConfig(value)
		}

	/**
	 *  业务域名
	 */
	var bizDomain: String = ""
		/**
		 * Only setAreaHosts writes this, from an entry tagged "BIZ".
		 */
		private set

	/**
	 * 技术域名
	 */
	var techDomain: String = ""
		private set
	/**
	 * Set to the last list passed to setAreaHosts, after the domains have been taken from it.
	 */
	private var areaHosts: List<AreaHostEntity> = listOf()
	var eventRules: Map<String, EventRuleEntity> = mapOf()
		private set
	var eventBlackList: Map<String, EventBlackEntity> = mapOf()
		private set

	/**
	 * Each field is checked against its upper bound first and then its lower bound. If a lower
	 * bound ever exceeded the upper one, the lower bound would win. For example, a count above
	 * b_2.p() becomes b_2.p().
	 */
	private fun clampAppConfig(appConfig: AppConfigEntity): AppConfigEntity {
		if (appConfig.uploadIntervalCount > b_2.p()) {
			appConfig.uploadIntervalCount = b_2.p()
		}
		if (appConfig.uploadIntervalCount < b_2.q()) {
			appConfig.uploadIntervalCount = b_2.q()
		}

		if (appConfig.uploadIntervalTime > b_2.s()) {
			appConfig.uploadIntervalTime = b_2.s()
		}
		if (appConfig.uploadIntervalTime < b_2.t()) {
			appConfig.uploadIntervalTime = b_2.t()
		}
		if (appConfig.hashTimeFrom > b_2.l()) {
			appConfig.hashTimeFrom = b_2.l()
		}
		if (appConfig.hashTimeFrom < b_2.m()) {
			appConfig.hashTimeFrom = b_2.m()
		}

		// hashTimeUntil is held to the same bounds as hashTimeFrom. Nothing here keeps from at or
		// before until.
		if (appConfig.hashTimeUntil > b_2.l()) {
			appConfig.hashTimeUntil = b_2.l()
		}

		if (appConfig.hashTimeUntil < b_2.m()) {
			appConfig.hashTimeUntil = b_2.m()
		}

		if (appConfig.hashUploadIntervalCount > b_2.i()) {
			appConfig.hashUploadIntervalCount = b_2.i()
		}

		if (appConfig.hashUploadIntervalCount < b_2.j()) {
			appConfig.hashUploadIntervalCount = b_2.j()
		}
		return appConfig
	}

	/**
	 * The key joins type and id, so entries with type 1 and id "a" map to "1_a". A later duplicate
	 * overwrites an earlier one.
	 */
	fun setEventBlackList(blackEventList: List<EventBlackEntity>) {
		if (blackEventList.isEmpty()){
			return
		}

		// The new map is filled first and then swapped in, so readers never see a half-built map.
		val result: MutableMap<String, EventBlackEntity> = ConcurrentHashMap()
		blackEventList.forEach {
			val key = "${it.eventType}_${it.eventId}"
			result[key] = it
		}
		eventBlackList = result
	}

	/**
	 * Same rules as setEventBlackList: an empty list keeps the old rules, and the last duplicate
	 * key wins.
	 */
	fun setEventRules(eventRuleList: List<EventRuleEntity>) {
		if (eventRuleList.isEmpty()){
			return
		}

		val result: MutableMap<String, EventRuleEntity> = ConcurrentHashMap()
		eventRuleList.forEach {
			val key = "${it.eventType}_${it.eventId}"
			result[key] = it
		}
		eventRules = result
	}

	/**
	 * Entries are read in order, so a later "BIZ" or "TECH" entry overrides an earlier one. Other
	 * tags are passed to t_2 and skipped. An empty list is still stored, and the domains stay
	 * unchanged.
	 */
	fun setAreaHosts(value: List<AreaHostEntity>) {
		
		value.forEach {
			when (it.d()) {
				"BIZ" -> {
					bizDomain = it.c()
				}
				"TECH" -> {
					techDomain = it.c()
				}
				else -> {
					t_2.b().d(
						"AppGlobalCloudConfig",
						"globalDomain tag not in [BIZ,TECH]"
					)
				}
			}
		}
		areaHosts = value
	}

}
