/*
 * Plain mutable bean for one risk entry: a string id, name and description, two link strings, and
 * the ints level and controlLevel. Unlike its sibling DTOs it has no protostuff tags and declares
 * no constructor, so it relies on Java's implicit no-argument constructor.
 */
package com.heytap.cdo.security.domain.pellenix;

public class RiskDto {
  private String id;
  private String name;
  /**
   * level and controlLevel are separate ints with no range check. Their setters accept any value,
   * including negatives, and unset ones read as 0.
   */
  private int level;
  private String describe;
  private String explainLink;
  private String avoidRiskLink;
  private int controlLevel;

  public String getAvoidRiskLink() {
    return avoidRiskLink;
  }

  public int getControlLevel() {
    return controlLevel;
  }

  public String getDescribe() {
    return describe;
  }

  public String getExplainLink() {
    return explainLink;
  }

  public String getId() {
    return id;
  }

  public int getLevel() {
    return level;
  }

  public String getName() {
    return name;
  }

  public void setAvoidRiskLink(String avoidRiskLink) {
    this.avoidRiskLink = avoidRiskLink;
  }

  public void setControlLevel(int controlLevel) {
    this.controlLevel = controlLevel;
  }

  public void setDescribe(String describe) {
    this.describe = describe;
  }

  public void setExplainLink(String explainLink) {
    this.explainLink = explainLink;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Fields are listed in declaration order, with strings quoted and the two ints left bare; an
   * empty object prints id='null' and level=0.
   */
  @Override
  public String toString() {
    return "RiskDto{"
        + "id='"
        + id
        + '\''
        + ", name='"
        + name
        + '\''
        + ", level="
        + level
        + ", describe='"
        + describe
        + '\''
        + ", explainLink='"
        + explainLink
        + '\''
        + ", avoidRiskLink='"
        + avoidRiskLink
        + '\''
        + ", controlLevel="
        + controlLevel
        + '}';
  }
}
