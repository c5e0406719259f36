/*
 * Groups a commented resource with its display data and its list of CommentDto entries for
 * protostuff serialization. Unlike CommentDto, grade here is a String and ext has no default, so
 * getExt and getComments return null until their setters run. Accessors only store and return the
 * references they are given.
 */
package com.heytap.cdo.card.domain.dto.comment;

import com.heytap.cdo.card.domain.dto.AbstractResourceDto;
import com.heytap.cdo.common.domain.dto.AppInheritDto;

import io.protostuff.Tag;

import java.util.List;
import java.util.Map;

public class CommentResourceDto extends AbstractResourceDto {
	
	/**
	 * Tags 1 to 8 number each field in the serialized form, so renumbering one breaks reading data
	 * written with the old numbers.
	 */
	@Tag(1)
	private AppInheritDto resource;
	
	@Tag(2)
	private int type;
	
	/**
	 * 名称描述
	 */
	@Tag(3)
	private String name;
	
	/**
	 * 资源ICON
	 */
	@Tag(4)
	private String icon;
	
	/**
	 * 评论信息
	 */
	@Tag(5)
	private List<CommentDto> comments;
	
	/**
	 * 评分
	 */
	@Tag(6)
	private String grade;
	
	/**
	 * 跳转地址
	 */
	@Tag(7)
	private String jump;
		
	/**
     * 扩展字段
     */
    @Tag(8)
    private Map<String,String> ext;

	public List<CommentDto> getComments() {
		return comments;
	}

	public Map<String, String> getExt() {
		return ext;
	}

	/**
	 * Kept as text exactly as set; nothing here parses or range-checks it, so an empty or
	 * non-numeric value passes through.
	 */
	public String getGrade() {
		return grade;
	}

	public String getIcon() {
		return icon;
	}

	public String getJump() {
		return jump;
	}

	public String getName() {
		return name;
	}

	public AppInheritDto getResource() {
		return resource;
	}

	public int getType() {
		return type;
	}

	public void setComments(List<CommentDto> comments) {
		this.comments = comments;
	}

	public void setExt(Map<String, String> ext) {
		this.ext = ext;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setJump(String jump) {
		this.jump = jump;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setResource(AppInheritDto resource) {
		this.resource = resource;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Nested comments print through each CommentDto.toString, so the output grows with the list,
	 * and null fields print as null.
	 */
	@Override
	public String toString() {
		return "CommentResourceDto{" +
				"resource=" + resource +
				", type=" + type +
				", name='" + name + '\'' +
				", icon='" + icon + '\'' +
				", comments=" + comments +
				", grade='" + grade + '\'' +
				", jump='" + jump + '\'' +
				", ext=" + ext +
				'}';
	}
}
