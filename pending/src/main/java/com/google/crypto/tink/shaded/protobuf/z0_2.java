/*
 * Declares a reader contract in which every method except getTag declares IOException. Scalar
 * methods return int, long, boolean, float, double, String or ByteString. List methods take a
 * caller-supplied List of a boxed type, String or ByteString and return nothing. Generic methods
 * take an a1_2 schema or a Class plus a p_2 argument, and either return a T or take a List of T.
 * One takes a Map with g0_2.a_2 metadata.
 */
package com.google.crypto.tink.shaded.protobuf;

import java.io.IOException;
import java.util.List;
import java.util.Map;

interface z0_2 {
  long A() throws IOException;

  /**
   * Deprecated; declares the same parameters and return type as D.
   */
  @Deprecated
  <T> T B(Class<T> clazz, p_2 registry) throws IOException;

  void C(List<Boolean> list) throws IOException;

  <T> T D(Class<T> clazz, p_2 registry) throws IOException;

  int E() throws IOException;

  void F(List<String> list) throws IOException;

  void G(List<String> list) throws IOException;

  void H(List<Float> list) throws IOException;

  boolean I() throws IOException;

  int J() throws IOException;

  void K(List<ByteString> list) throws IOException;

  <K, V> void L(Map<K, V> map, g0_2.a_2<K, V> metadata, p_2 registry) throws IOException;

  void M(List<Double> list) throws IOException;

  /**
   * Deprecated; declares the same parameters as o.
   */
  @Deprecated
  <T> void N(List<T> list, a1_2<T> schema, p_2 registry) throws IOException;

  String O() throws IOException;

  void P(List<Long> list) throws IOException;

  long a() throws IOException;

  boolean b() throws IOException;

  int c() throws IOException;

  int e() throws IOException;

  String f() throws IOException;

  ByteString g() throws IOException;

  int getTag();

  int h() throws IOException;

  long i() throws IOException;

  void j(List<Integer> list) throws IOException;

  long k() throws IOException;

  void l(List<Integer> list) throws IOException;

  void m(List<Long> list) throws IOException;

  void n(List<Integer> list) throws IOException;

  <T> void o(List<T> list, a1_2<T> schema, p_2 registry) throws IOException;

  int p() throws IOException;

  long q() throws IOException;

  void r(List<Long> list) throws IOException;

  double readDouble() throws IOException;

  float readFloat() throws IOException;

  void s(List<Long> list) throws IOException;

  void t(List<Long> list) throws IOException;

  void u(List<Integer> list) throws IOException;

  void v(List<Integer> list) throws IOException;

  /**
   * Deprecated; declares the same parameters and return type as x.
   */
  @Deprecated
  <T> T w(a1_2<T> schema, p_2 registry) throws IOException;

  <T> T x(a1_2<T> schema, p_2 registry) throws IOException;

  void y(List<Integer> list) throws IOException;

  int z() throws IOException;
}
