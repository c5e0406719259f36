/*
 * Callback that names which kind of ID changed and passes its old and new values.
 */
package com.nearme.common.util;

/**
 * Told when a stored open ID is replaced by a different one (see OpenIdHelper).
 */
public interface IIdChangeListener {

    enum IdType {
        GUID,
        OUID,
        DUID
    }

    void notifyIdChanged(IdType idType, String oldId, String newId);
}
