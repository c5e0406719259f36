/*
 * Implements the uploader's HTTP hooks on plain HttpURLConnection: a GET that fetches a config
 * body and turns it into a UserTraceConfigDto, a POST without a body that returns only the status
 * code, and a POST that streams a file and returns the status plus the response text. Each method
 * opens its own connection and shares no state with the others. Each one catches every Exception
 * and prints it. After a failure, checkUpload still parses whatever text it gathered, while the
 * two upload methods return null.
 */
package app.logupload

import android.util.Log
import com.oplus.log.uploader.IHttpDelegate
import com.oplus.log.uploader.ResponseWrapper
import com.oplus.nearx.track.internal.common.d_2
import com.oplus.nearx.track.internal.utils.Logger
import com.oplus.nearx.track.internal.utils.t_2
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class LogUploadHttpDelegate : IHttpDelegate {
    /**
     * Only the connect timeout is set to 5 seconds, so a slow response body can still block the
     * read loop. If anything throws before the body is read, resultStr keeps its initial empty
     * value and that value is what gets parsed.
     */
    override fun checkUpload(url: String): UserTraceConfigDto {
        Logger.b(t_2.b(), "HLog", "checkUpload url:$url")
        var resultStr = ""
        var inputStream: InputStream? = null
        try {
            val result = URL(url)
            val connection: HttpURLConnection = result.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 5000
                setRequestProperty("Accept", "application/json")
                connect()
                Log.d("ysd", "executeByGET_code:" + responseCode + ",message:" + responseMessage)
                inputStream = getInputStream()
            }

            val sb = StringBuilder()
            var temp: String?
            val br = BufferedReader(InputStreamReader(inputStream))
            // readLine strips line terminators, so a multi-line body is joined into one string
            // with its line breaks removed.
            while (br.readLine().also { temp = it } != null) {
                sb.append(temp)
            }
            resultStr = sb.toString()
            connection.disconnect()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // This runs whether or not reading succeeded. The stream is null if the exception came
            // before getInputStream.
            inputStream?.close()
        }
        return parseUserTraceConfig(resultStr)
    }

    /**
     * The DTO fields mirror the keys by name, except isForce, which is filled from the key
     * "force".
     */
    private fun parseUserTraceConfig(resultStr: String): UserTraceConfigDto {
        Logger.b(t_2.b(), "HLog", "parseUserTraceConfigDto:$resultStr")
        val userTraceConfigDto = UserTraceConfigDto()
        d_2.b.a(resultStr).apply {
            userTraceConfigDto.traceId = b("traceId")
            userTraceConfigDto.imei = c("imei")
            userTraceConfigDto.beginTime = b("beginTime")
            userTraceConfigDto.endTime = b("endTime")
            userTraceConfigDto.isForce = a("force")
            userTraceConfigDto.tracePkg = c("tracePkg")
            userTraceConfigDto.openId = c("openId")
            userTraceConfigDto.registrationId = c("registrationId")
        }
        return userTraceConfigDto
    }

    /**
     * doOutput is set but no body is written. Reading responseCode makes the request complete and
     * returns its status. Any exception gives null instead of a wrapper.
     */
    override fun uploadCode(url: String): ResponseWrapper? {
        try {
            val result = URL(url)
            val connection: HttpURLConnection = result.openConnection() as HttpURLConnection
            connection.apply {
                doInput = true
                doOutput = true
                useCaches = false
                requestMethod = "POST"
                setRequestProperty("Connection", "Keep-Alive")
                setRequestProperty("Charset", "UTF-8")
                setRequestProperty("Accept", "application/json")
                connect()
            }
            return ResponseWrapper(connection.responseCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun uploadFile(url: String, file: File): ResponseWrapper? {
        var fileInputStream: FileInputStream? = null
        var inputStream: InputStream? = null
        var dos: DataOutputStream? = null
        try {
            val u = URL(url)

            val conn = (u.openConnection() as HttpURLConnection).apply {
                doInput = true
                doOutput = true
                useCaches = false
                requestMethod = "POST"
                setRequestProperty("Connection", "Keep-Alive")
                setRequestProperty("Charset", "UTF-8")
                setRequestProperty("Content-Type", "application/octet-stream")
                setRequestProperty("Accept", "application/json")
                // Getting outputStream opens the connection, so every request property has to be
                // set before this line.
                dos = DataOutputStream(outputStream)
                fileInputStream = FileInputStream(file)
            }
            // The file is copied in 1024-byte chunks. For example, a 2,500-byte file is written as
            // 1024, 1024 and then 452 bytes.
            val bytes = ByteArray(1024)
            var length: Int
            while (fileInputStream!!.read(bytes).also { length = it } != -1) {
                dos!!.write(bytes, 0, length)
            }
            dos!!.flush()
            // For an error status such as 404, getInputStream throws, so the method goes to the
            // catch block and returns null instead of a wrapper with that code.
            inputStream = conn.inputStream
            val sb = java.lang.StringBuilder()
            var temp: String?
            val br = BufferedReader(InputStreamReader(inputStream))
            while (br.readLine().also { temp = it } != null) {
                sb.append(temp)
            }
            val resultStr = sb.toString()
            return ResponseWrapper(conn.responseCode, resultStr)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Each stream is null if its creation was never reached, so closing is skipped for it.
            fileInputStream?.close()
            dos?.close()
            inputStream?.close()
        }
        return null
    }

}
