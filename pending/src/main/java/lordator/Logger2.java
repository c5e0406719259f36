/*
 * Logging contract: write a prepared entry, log a tagged message with a type and id, or flush.
 */
package lordator;

import com.oplus.log.core.f_2;

public interface Logger2 {

    void write(f_2.b_2 entry);

    void log(String tag, String msg, byte type, int id);

    void flush();
}
