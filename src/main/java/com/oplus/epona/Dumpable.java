/*
 * Contract for objects that write their state to a dump stream under key().
 */
package com.oplus.epona;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public interface Dumpable {
    void dump(FileDescriptor fileDescriptor, PrintWriter printWriter, String[] args);

    String key();
}
