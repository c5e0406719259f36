/*
 * Declares an empty final class with no declared members.
 */
package com.nearme.network.dual;

public final class UnusedDualStubB {
}
