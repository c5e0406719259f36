/*
 * Keeps every card property in one string-keyed map instead of separate fields. Each getter reads,
 * and each setter writes, the entry named by a PropertyKey constant, so this map alone is
 * serialised under tag 101 and printed by toString. Numeric getters return a sentinel for an
 * absent key, and text getters return null.
 */
package com.heytap.cdo.card.domain.dto;

import io.protostuff.Tag;

import java.util.HashMap;
import java.util.Map;

public class CommonCardDto extends CardDto {

    /**
     * Created eagerly so the accessors can read and write without a null check; values are stored
     * boxed, so an int setter leaves an Integer and setEndTime leaves a Long.
     */
    @Tag(101)
    protected Map<String ,Object> extentions = new HashMap<String ,Object>();

    /**
     * A getter and its setter must name the same constant here, or values written are never read
     * back.
     */
    interface PropertyKey {
        /**
         * 轮播 卡片中时间
         */
        String INTERVAL_TIME = "intervalTime";
        String TITLE = "title";
        String WORD0 = "word0";
        String WORD1 = "word1";
        String WORD2 = "word2";
        String POSITION = "position";
        String IMAGE_URL = "imageUrl";
        String IMAGE_URL0 = "img0";
        String IMAGE_URL1 = "img1";
        String SWITCH = "switch";
        String END_TIME = "endTime";
        String REPLACE_CODE = "replaceCode";
        String JUMP_TYPE = "jumpType";
        String PATH = "path";
    }

    public int getIntervalTime() {
        Object o = extentions.get(PropertyKey.INTERVAL_TIME);
        // An absent key gives -1; a stored value that is not an Integer, such as a Long, makes the
        // unboxing cast throw ClassCastException. The same pattern holds for position, switch and
        // replaceCode.
        return o != null ?  (int) o : -1;
    }

    public void setIntervalTime(int intervalTime) {
        extentions.put(PropertyKey.INTERVAL_TIME, intervalTime);
    }

    public String getTitle() {
        // Casts the stored object, so a non-String value under this key throws ClassCastException
        // instead of being converted.
        return (String) extentions.get(PropertyKey.TITLE);
    }

    public void setTitle(String title) {
        extentions.put(PropertyKey.TITLE, title);
    }

    public String getWord0() {
        return (String) extentions.get(PropertyKey.WORD0);
    }

    public void setWord0(String word0) {
        extentions.put(PropertyKey.WORD0, word0);
    }

    public String getWord1() {
        return (String) extentions.get(PropertyKey.WORD1);
    }

    public void setWord1(String word1) {
        extentions.put(PropertyKey.WORD1, word1);
    }

    public String getWord2() {
        return (String) extentions.get(PropertyKey.WORD2);
    }

    public void setWord2(String word2) {
        extentions.put(PropertyKey.WORD2, word2);
    }

    public int getPosition() {
        Object o = extentions.get(PropertyKey.POSITION);
        return o != null ? (int) o : -1;
    }

    public void setPosition(int position) {
        extentions.put(PropertyKey.POSITION, position);
    }

    public String getImageUrl() {
        return (String) extentions.get(PropertyKey.IMAGE_URL);
    }

    public void setImageUrl(String imageUrl) {
        extentions.put(PropertyKey.IMAGE_URL, imageUrl);
    }

    public String getImageUrl0() {
        return (String) extentions.get(PropertyKey.IMAGE_URL0);
    }

    public void setImageUrl0(String imageUrl0) {
        extentions.put(PropertyKey.IMAGE_URL0, imageUrl0);
    }

    public String getImageUrl1() {
        return (String) extentions.get(PropertyKey.IMAGE_URL1);
    }

    public void setImageUrl1(String imageUrl1) {
        extentions.put(PropertyKey.IMAGE_URL1, imageUrl1);
    }

    public int getSwitch() {
        Object o = extentions.get(PropertyKey.SWITCH);
        return o != null ? (int) o : -1;
    }

    public void setSwitch(int s) {
        extentions.put(PropertyKey.SWITCH, s);
    }

    public Long getEndTime() {
        Object o = extentions.get(PropertyKey.END_TIME);
        // The conditional mixes int 0 with Long, so the result is promoted to long and reboxed: a
        // missing key yields 0L, never null, and an Integer stored here throws ClassCastException.
        return o == null ? 0: (Long) o;
    }

    public void setEndTime(long endTime) {
        extentions.put(PropertyKey.END_TIME, endTime);
    }

    public int getReplaceCode() {
        Object o = extentions.get(PropertyKey.REPLACE_CODE);
        return o != null ? (int) o : -1;
    }

    public void setReplaceCode(int s) {
        extentions.put(PropertyKey.REPLACE_CODE, s);
    }

    public String getJumpType() {
        Object o = extentions.get(PropertyKey.JUMP_TYPE);
        // Unlike the text getters above, this converts whatever is stored with toString, so a
        // number put under the key comes back as its decimal text.
        return o != null ? o.toString() : null;
    }

    public void setJumpType(String s) {
        extentions.put(PropertyKey.JUMP_TYPE, s);
    }

    public String getPath() {
        Object o = extentions.get(PropertyKey.PATH);
        return o != null ? o.toString() : null;
    }

    public void setPath(String s) {
        extentions.put(PropertyKey.PATH, s);
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CommonCardDto [extentions=").append(extentions).append("]");
        return builder.toString();
    }

}
