/*
 * Declares no fields of its own; it carries only the Serializable contract of BaseModel.
 */
package com.galrotix.bean;

/**
 * 回答数据模型（目前只作为字段类型，未读写任何属性）
 */
public class AnswerModel extends BaseModel {

	public AnswerModel() {
	}
}
