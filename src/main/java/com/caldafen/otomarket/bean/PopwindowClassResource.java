/*
 * Describes one top-level category as a name plus its list of SubResource sub-categories, each
 * with id, cate_id and name. The nested list is what PopwindowSubClassAdapter shows for a chosen
 * category.
 */
package com.caldafen.otomarket.bean;

import java.util.List;

/**
 * 一级分类（bcate_list），bcate_type是它的二级分类
 */
public class PopwindowClassResource {

	private String name;
	private List<SubResource> bcate_type;

	public String getName() {
		return name;
	}

	/**
	 * Returns the field itself, not a copy, and null when no sub-list was set.
	 */
	public List<SubResource> getBcate_type() {
		return bcate_type;
	}

	/**
	 * 二级分类
	 */
	public static class SubResource {
		private String id;
		private String cate_id;
		private String name;

		public String getId() {
			return id;
		}

		public String getCate_id() {
			return cate_id;
		}

		public String getName() {
			return name;
		}
	}
}
