/*
 * Turns colon-separated text lines into a key/value map, and getCpuInfo applies this to
 * /proc/cpuinfo. parseStream reads the stream as UTF-8 lines, passes each line to a LineParser,
 * keeps every non-null pair (a repeated key keeps its last value) and closes the reader
 * afterwards.
 */
package envcheck;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CpuInfoReader {

    public interface LineParser {
        Pair<String, String> parse(String line);
    }

    public static Map<String, String> getCpuInfo() {
        try {
            // Returns null only when the file cannot be opened; a read error inside parseStream
            // still yields the pairs gathered so far.
            return parseStream(new FileInputStream("/proc/cpuinfo")
                    , line -> parseLine(line));
        } catch (IOException e) {
            EnvLog.error(e.toString());
        }

        return null;
    }

    private static Pair parseLine(String line) {
        // Limit 2 splits at the first colon only, so "model name : A: B" gives key "model name"
        // and value "A: B"; a line with no colon, such as a blank one, is skipped.
        String[] vals = line.split(":", 2);
        if (vals.length < 2) {
            return null;
        }

        return new Pair<String, String>(vals[0].trim(), vals[1].trim());
    }

    public static Map<String, String> parseStream(InputStream stream, LineParser parser) {
        Map<String, String> map = new HashMap<>();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            String content;
            while ((content = bufferedReader.readLine()) != null) {
                Pair<String, String> pair = parser.parse(content);
                if (pair != null) {
                    map.put(pair.first, pair.second);
                }
            }
        } catch (Exception e) {
            EnvLog.error(e.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    EnvLog.error(e.toString());
                }
            }
        }

        return map;
    }
}
