// Stand-in for the maker's open-id SDK (not available): which of its IDs is asked for.
package idsource;

public enum IdSource {
    GUID,
    OUID,
    DUID
}
