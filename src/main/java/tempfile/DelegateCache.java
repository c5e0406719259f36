/*
 * Forwards every Cache call to the wrapped delegate. With a null delegate, hasEntries reports
 * false, contains and isValid report true, and put and remove do nothing.
 */
package tempfile;

import logging.Logger2;

public class DelegateCache implements Cache {
    private final Cache delegate;

    public DelegateCache(Cache delegate, String path, Logger2 log) {
        this.delegate = delegate;
    }

    @Override
    public boolean hasEntries() {
        return delegate != null ? delegate.hasEntries() : false;
    }

    @Override
    public boolean contains(String key) {
        // Reporting true here keeps TempFileMonitor.checkExists from registering again and makes
        // it return true.
        return delegate != null ? delegate.contains(key) : true;
    }

    @Override
    public boolean isValid(String key) {
        return delegate != null ? delegate.isValid(key) : true;
    }

    @Override
    public void put(Entry entry) {
        if (delegate != null) {
            delegate.put(entry);
        }
    }

    @Override
    public void remove(String key) {
        if (delegate != null) {
            delegate.remove(key);
        }
    }
}
