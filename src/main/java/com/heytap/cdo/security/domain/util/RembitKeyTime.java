/*
 * Bundles a start time and an end time, both longs, with a set of string keys. No check ties the
 * two times together, so endTime may be earlier than startTime.
 */
package com.heytap.cdo.security.domain.util;

import java.util.Set;

public class RembitKeyTime {
  private long startTime;
  private long endTime;
  private Set<String> keys;

  public RembitKeyTime() {}

  public long getEndTime() {
    return this.endTime;
  }

  /**
   * The returned Set is the stored reference, so callers that mutate it change this object. It is
   * null until setKeys runs.
   */
  public Set<String> getKeys() {
    return this.keys;
  }

  public long getStartTime() {
    return this.startTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public void setKeys(Set<String> keys) {
    this.keys = keys;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public String toString() {
    return "RembitKeyTime{startTime="
        + this.startTime
        + ", endTime="
        + this.endTime
        + ", keys="
        + this.keys
        + '}';
  }
}
