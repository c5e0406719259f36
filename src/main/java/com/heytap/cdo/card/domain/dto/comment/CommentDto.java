/*
 * Holds one user comment (its id, author, text, numeric grade and a free-form string map) as a
 * protostuff-serializable resource object. The ext map starts as an empty HashMap, so callers can
 * put entries without setting a map first.
 */
package com.heytap.cdo.card.domain.dto.comment;

import com.heytap.cdo.card.domain.dto.AbstractResourceDto;
import com.heytap.cdo.card.domain.dto.UserDto;

import io.protostuff.Tag;

import java.util.HashMap;
import java.util.Map;

public class CommentDto extends AbstractResourceDto {
    /**
     * 评论ID
     */
    @Tag(1)
    private long id;

    /**
     * 评论用户
     */
    @Tag(2)
    private UserDto user;

    /**
     * 评论内容
     */
    @Tag(3)
    private String word;

    /**
     * 评分
     */
    @Tag(4)
    private double grade;

    /**
     * 扩展字段
     */
    @Tag(5)
    private Map<String,String> ext = new HashMap<>();

    /**
     * Returns the stored map itself, so entries put through it change this comment; the result is
     * null only after setExt(null).
     */
    public Map<String, String> getExt() {
        return ext;
    }

    public double getGrade() {
        return grade;
    }

    public long getId() {
        return id;
    }

    public UserDto getUser() {
        return user;
    }

    public String getWord() {
        return word;
    }

    /**
     * Replaces the default map outright, and a null argument is stored as is.
     */
    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public void setGrade(double grade) {
        this.grade = grade;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUser(UserDto user) {
        this.user = user;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * Covers only the fields declared here; user and ext print through their own toString.
     */
    @Override
    public String toString() {
        return "CommentDto{" +
                "id=" + id +
                ", user=" + user +
                ", word='" + word + '\'' +
                ", grade=" + grade +
                ", ext=" + ext +
                '}';
    }
}
