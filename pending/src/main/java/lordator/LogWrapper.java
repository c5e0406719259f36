/*
 * Logger2 adapter that forwards entry writes, tagged log calls and flushes to a b_2 delegate
 * configured with the c_2 given to the constructor.
 */
package lordator;

import com.oplus.log.a_2;
import com.oplus.log.b_2;
import com.oplus.log.core.c_2;
import com.oplus.log.core.f_2;

public class LogWrapper implements Logger2 {

    /**
     * Set by the field initialiser, so it already exists when the constructor body passes it the
     * config.
     */
    private a_2 delegate = new b_2();

    public LogWrapper(c_2 config) {
        delegate.c(config);
    }

    @Override
    public final void write(f_2.b_2 logEntry) {
        if (delegate != null) {
            delegate.a(logEntry);
        }
    }

    @Override
    public final void log(String tag, String msg, byte type, int id) {
        if (delegate != null) {
            delegate.b(tag, msg, type, id);
        }
    }

    @Override
    public final void flush() {
        if (delegate != null) {
            delegate.b();
        }
    }
}
