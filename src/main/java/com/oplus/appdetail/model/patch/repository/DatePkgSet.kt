/*
 * Pairs a date string with a set of package names, hands out the set by reference, renders it as a
 * comma-joined string, and bases equality on both the date and the set contents.
 */
package com.oplus.appdetail.model.patch.repository

class DatePkgSet(dateString: String, pkgSet: MutableSet<String> = LinkedHashSet<String>()) {
    var date: String = dateString

    /**
     * The default LinkedHashSet keeps insertion order, so joinPkgs lists packages in the order
     * they were added; a set passed in by the caller keeps its own ordering.
     */
    private var pkgs: MutableSet<String> = pkgSet

    init {
        if (pkgSet == null) {
            this.pkgs = LinkedHashSet<String>()
        }
    }

    val pkgSet: MutableSet<String>
        get() {
            if (this.pkgs == null) {
                this.pkgs = LinkedHashSet<String>()
            }
            return this.pkgs
        }

    val pkgSetRaw: MutableSet<String>
        get() {
            return this.pkgs
        }

    /**
     * Appends each package followed by a comma, then deletes the last character. For {a, b} this
     * builds "a,b," and returns "a,b". An empty set returns "" before the deletion, which would
     * otherwise fail on an empty builder.
     */
    fun joinPkgs(): String {
        if (this.pkgs == null || this.pkgs.isEmpty()) {
            return ""
        } else {
            val builder = StringBuilder()
            for (pkg in this.pkgs) {
                builder.append(pkg).append(",")
            }
            builder.deleteCharAt(builder.length - 1)
            return builder.toString()
        }
    }

    override fun toString(): String {
        return "date = " + this.date + ", pkgSet = " + this.joinPkgs()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is DatePkgSet) {
            return false
        } else if (this.date != other.date) {
            return false
        } else {
            // Set equality compares elements, not iteration order, so two sets holding the same
            // packages in different orders are equal.
            if (this.pkgs != other.pkgs) {
                return false
            }
            return true
        }
    }

    override fun hashCode(): Int {
        // Hashes the same two fields that equals compares. Because the set is mutable and
        // reachable through pkgSet, changing it also changes the hash of an instance already
        // stored in a hash-based collection.
        return 31 * this.date.hashCode() + this.pkgs.hashCode()
    }
}
