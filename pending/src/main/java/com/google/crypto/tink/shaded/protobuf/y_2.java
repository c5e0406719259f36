/*
 * Holds shared constants and static helpers: UTF-8 and ISO-8859-1 charsets, a zero-length byte
 * array that also backs the ByteBuffer d and is passed to j_2.i for e, null checks, and hash
 * functions for booleans, longs and byte arrays. Byte hashing runs the multiply-by-31 loop in i,
 * seeded with the length, and e turns a 0 result into 1.
 */
package com.google.crypto.tink.shaded.protobuf;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.RandomAccess;

public final class y_2 {
  static final Charset a = Charset.forName("UTF-8");
  static final Charset b = Charset.forName("ISO-8859-1");
  public static final byte[] c = new byte[0];
  public static final ByteBuffer d = ByteBuffer.wrap(y_2.c);
  public static final j_2 e = j_2.i(y_2.c);

  public interface a_2 extends y_2.i_2<Boolean> {
  }

  public interface b_2 extends y_2.i_2<Double> {
  }

  public interface c_2 {
    int getNumber();
  }

  public interface d_2<T extends y_2.c_2> {
    T a(int number);
  }

  public interface e_2 {
    boolean a(int number);
  }

  public interface f_2 extends y_2.i_2<Float> {
  }

  public interface g_2 extends y_2.i_2<Integer> {
  }

  public interface h_2 extends y_2.i_2<Long> {
  }

  public interface i_2<E> extends List<E>, RandomAccess {
    boolean j();

    void b();

    y_2.i_2<E> d(int capacity);
  }

  static <T> T a(T obj) {
    // throws NullPointerException when obj is null
    obj.getClass();
    return obj;
  }

  /**
   * Like a, but the thrown NullPointerException carries the given message.
   */
  static <T> T b(T obj, String message) {
    if (obj == null) {
      throw new NullPointerException(message);
    }
    return obj;
  }

  // same values as Boolean.hashCode
  public static int c(boolean b) {
    return b ? 1231 : 1237;
  }

  public static int d(byte[] bytes) {
    return e(bytes, 0, bytes.length);
  }

  // never returns 0 so that 0 can mean "not yet computed"
  static int e(byte[] bytes, int offset, int length) {
    // Example: bytes {1, 2} give seed 2, then 2*31+1 = 63, then 63*31+2 = 1955.
    int h = i(length, bytes, offset, length);
    return h == 0 ? 1 : h;
  }

  // same value as Long.hashCode
  public static int f(long n) {
    return (int) (n ^ n >>> 32);
  }

  public static boolean g(byte[] byteArray) {
    return Utf8.s(byteArray);
  }

  static Object h(Object destination, Object origin) {
    // Both arguments must be m0_2 instances or a ClassCastException is thrown; the result is D()
    // called on what x(origin) returns from destination.d().
    return ((m0_2) destination).d().x((m0_2) origin).D();
  }

  static int i(int h, byte[] bytes, int offset, int length) {
    int h2 = h;
    for (int i = offset; i < offset + length; i++) {
      // Bytes are signed, so 0xFF adds -1: {-1} with seed 1 gives 31-1 = 30. Int overflow wraps
      // without error.
      h2 = (h2 * 31) + bytes[i];
    }
    return h2;
  }

  public static String j(byte[] bytes) {
    return new String(bytes, a);
  }
}
