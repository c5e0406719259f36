/*
 * Turns InnerDownloadSnapShot and its child snapshots into org.json objects and back.
 * innerDownloadSnapShotToJson writes the parent fields, the three id lists and each child through
 * childDownloadSnapShotToJson, and jsonToInnerDownloadSnapShot reverses this through
 * jsonToChildDownloadSnapShot. Readers return null and writers return null or an empty object
 * instead of throwing: every failure is caught and logged through Logger2. Several JSON keys
 * differ from the field names, so both directions must change together.
 */
package com.nearme.thor.platform.listener

import app.percent.Logger2
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object SnapShotHelper {
    /**
     * Returns null on any failure, including a throw while reading errorInfo; the caller then
     * leaves that child out of the array.
     */
    private fun childDownloadSnapShotToJson(childDownloadSnapShot: ChildDownloadSnapShot): JSONObject? {
        try {
            val resultJson: JSONObject = JSONObject()
            resultJson.put("childId", childDownloadSnapShot.childId)
            // The reader rebuilds this with DownloadStatus.valueOf, so it reads back only when
            // written as the constant's name.
            resultJson.put("status", childDownloadSnapShot.status)
            // Byte fields go under other keys: totalBytes as totalSize, downloadedBytes as
            // currentSize, connectionType as downloadedCallbackFlag.
            resultJson.put("totalSize", childDownloadSnapShot.totalBytes)
            resultJson.put("currentSize", childDownloadSnapShot.downloadedBytes)
            // Written but not read back by jsonToChildDownloadSnapShot.
            resultJson.put("percent", childDownloadSnapShot.percent)
            resultJson.put("downloadedCallbackFlag", childDownloadSnapShot.connectionType)

            val errorInfoJson: JSONObject = JSONObject()
            errorInfoJson.put("errorCode", childDownloadSnapShot.errorInfo.errorCode)
            errorInfoJson.put("errorMsg", childDownloadSnapShot.errorInfo.errorMsg)
            resultJson.put("error", errorInfoJson)

            return resultJson
        } catch (throwable: Throwable) {
            Logger2.e("SnapShotHelper", "childDownloadSnapShot2Json failed:" + throwable.message)
        }
        return null
    }

    /**
     * Without childId the object is rejected with a log line; status, totalSize, currentSize and
     * downloadedCallbackFlag are required too, since getString, getLong and getInt throw when they
     * are missing and the catch turns that into null.
     */
    private fun jsonToChildDownloadSnapShot(json: JSONObject): ChildDownloadSnapShot? {
        try {
            if (json.has("childId")) {
                val childId: String = json.getString("childId")
                val status: String = json.getString("status")
                // An unknown status name makes valueOf throw, which also yields null.
                val childDownloadSnapShot = ChildDownloadSnapShot(childId, DownloadStatus.valueOf(status))
                childDownloadSnapShot.totalBytes = json.getLong("totalSize")
                childDownloadSnapShot.downloadedBytes = json.getLong("currentSize")
                childDownloadSnapShot.connectionType = json.getInt("downloadedCallbackFlag")

                val errorInfo: JSONObject? = json.optJSONObject("error")

                // With no error object the code is -1 and the message empty; with an error object
                // that lacks errorCode, optInt gives 0 instead.
                childDownloadSnapShot.errorInfo = ChildDownloadErrorInfo(
                    errorInfo?.optInt("errorCode") ?: -1,
                    errorInfo?.optString("errorMsg") ?: ""
                )
                return childDownloadSnapShot
            } else {
                Logger2.e(
                    "SnapShotHelper",
                    "json2ChildDownloadSnapShot failed no childId:$json"
                )
            }
        } catch (throwable: Throwable) {
            Logger2.e("SnapShotHelper", "json2ChildDownloadSnapShot failed:" + throwable.message)
        }
        return null
    }

    /**
     * The message comes from ChildError.ErrorMsgMap by code; a code with no entry gets an empty
     * message.
     */
    fun createChildError(errorCode: Int, exception: Throwable?): ChildDownloadErrorInfo {
        return ChildDownloadErrorInfo(
            errorCode, ChildError.ErrorMsgMap.errorMsgs[errorCode] ?: "",
            exception
        )
    }

    /**
     * Never returns null: any failure yields an empty JSONObject, which
     * jsonToInnerDownloadSnapShot rejects for lack of id. speed is not written.
     */
    fun innerDownloadSnapShotToJson(snapshot: InnerDownloadSnapShot): JSONObject {
        try {
            val resultJson: JSONObject = JSONObject()
            resultJson.put("id", snapshot.innerDownloadInfoId)
            resultJson.put("status", snapshot.status)
            resultJson.put("totalSize", snapshot.totalSize)
            resultJson.put("currentLength", snapshot.currentLength)
            resultJson.put("percent", snapshot.percent)

            // A null list is written as an empty array, so after a round trip the list is empty
            // rather than null.
            val finishedJsonArray: JSONArray = JSONArray()
            snapshot.finished?.forEach {
                finishedJsonArray.put(it)
            }
            resultJson.put("finished", finishedJsonArray)

            val unFinishedJsonArray: JSONArray = JSONArray()
            snapshot.unFinished?.forEach {
                unFinishedJsonArray.put(it)
            }
            resultJson.put("unFinished", unFinishedJsonArray)

            val workingJsonArray: JSONArray = JSONArray()
            snapshot.working?.forEach {
                workingJsonArray.put(it)
            }
            resultJson.put("working", workingJsonArray)

            val childJsonArray: JSONArray = JSONArray()
            // Only map values are written; the key is rebuilt from each child's childId when read.
            snapshot.childs?.forEach {
                val childJson: JSONObject? = childDownloadSnapShotToJson(it.value)
                if (childJson != null) {
                    childJsonArray.put(childJson)
                }
            }
            resultJson.put("childs", childJsonArray)

            // Written even when there is no error, as an empty object; see the reader for how that
            // comes back.
            val errorInfoJson: JSONObject = JSONObject()
            if (snapshot.error != null) {
                errorInfoJson.put("errorChildId", snapshot.error!!.errorChildId)
                val innerChildErrorInfo: JSONObject = JSONObject()
                innerChildErrorInfo.put("errorCode", snapshot.error!!.errorInfo.errorCode)
                innerChildErrorInfo.put("errorMsg", snapshot.error!!.errorInfo.errorMsg)
                errorInfoJson.put("error", innerChildErrorInfo)
            }
            resultJson.put("error", errorInfoJson)

            return resultJson
        } catch (throwable: Throwable) {
            Logger2.e("SnapShotHelper", "innerDownloadSnapShot2Json failed:" + throwable.message)
            return JSONObject()
        }
    }

    /**
     * Needs id, status, totalSize, currentLength and percent; a missing one or an unknown status
     * throws inside and the method returns null. The three lists and the child map are always set,
     * empty when their key is absent.
     */
    fun jsonToInnerDownloadSnapShot(json: JSONObject): InnerDownloadSnapShot? {
        try {
            if (json.has("id")) {
                val id: String = json.getString("id")
                val innerDownloadSnapShot = InnerDownloadSnapShot(id)
                innerDownloadSnapShot.status = DownloadStatus.valueOf(json.getString("status"))
                innerDownloadSnapShot.totalSize = json.getLong("totalSize")
                innerDownloadSnapShot.currentLength = json.getLong("currentLength")
                // Stored as a JSON number and narrowed back from double to float.
                innerDownloadSnapShot.percent = json.getDouble("percent").toFloat()

                val finished = mutableListOf<String>()
                if (json.has("finished")) {
                    val finishedJsonArray: JSONArray = json.getJSONArray("finished")
                    for (i: Int in 0 until finishedJsonArray.length()) {
                        finished.add(finishedJsonArray.getString(i))
                    }
                }
                innerDownloadSnapShot.finished = finished

                val unFinished = mutableListOf<String>()
                if (json.has("unFinished")) {
                    val unFinishedJsonArray: JSONArray = json.getJSONArray("unFinished")
                    for (i: Int in 0 until unFinishedJsonArray.length()) {
                        unFinished.add(unFinishedJsonArray.getString(i))
                    }
                }
                innerDownloadSnapShot.unFinished = unFinished

                val working = mutableListOf<String>()
                if (json.has("working")) {
                    val workingJsonArray: JSONArray = json.getJSONArray("working")
                    for (i: Int in 0 until workingJsonArray.length()) {
                        working.add(workingJsonArray.getString(i))
                    }
                }
                innerDownloadSnapShot.working = working


                val childs = ConcurrentHashMap<String, ChildDownloadSnapShot>()
                if (json.has("childs")) {
                    val childInfoJsonArray: JSONArray = json.getJSONArray("childs")
                    for (i: Int in 0 until childInfoJsonArray.length()) {
                        // getJSONObject throws when an element is not an object, which fails the
                        // whole snapshot, while a child that jsonToChildDownloadSnapShot rejects
                        // is only skipped.
                        val childJsonObject: JSONObject = childInfoJsonArray.getJSONObject(i)
                        val childDownloadSnapShot = jsonToChildDownloadSnapShot(childJsonObject)
                        if (childDownloadSnapShot != null) {
                            // Two children with the same childId leave only the later one in the
                            // map.
                            childs.put(childDownloadSnapShot.childId, childDownloadSnapShot)
                        }
                    }
                }
                innerDownloadSnapShot.childs = childs


                val errorInfoJson: JSONObject? = json.optJSONObject("error")
                // The empty error object the writer produces for no error also passes this check,
                // so it reads back as an error with empty child id, code -1 and empty message.
                if (errorInfoJson != null) {
                    val error: JSONObject? = errorInfoJson.optJSONObject("error")
                    val childDownloadErrorInfo: ChildDownloadErrorInfo = ChildDownloadErrorInfo(
                        error?.optInt("errorCode") ?: -1,
                        error?.optString("errorMsg") ?: ""
                    )

                    innerDownloadSnapShot.error = DownloadErrorInfo(
                        errorInfoJson.optString("errorChildId"),
                        childDownloadErrorInfo
                    )
                }
                return innerDownloadSnapShot
            } else {
                Logger2.e(
                    "SnapShotHelper",
                    "json2ChildDownloadSnapShot failed no childId:$json"
                )
            }
        } catch (throwable: Throwable) {
            Logger2.e("SnapShotHelper", "json2ChildDownloadSnapShot failed:" + throwable.message)
        }
        return null
    }
}
