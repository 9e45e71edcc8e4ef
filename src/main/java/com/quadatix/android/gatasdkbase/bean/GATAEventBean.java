/*
 * Holds one row of DBEventDao's event table. DBEventDao.select fills each field column by column,
 * delAllData deletes by its id, and BaseBean.getjson returns its content.
 */
package com.quadatix.android.gatasdkbase.bean;

/**
 * One stored event, a row of the event table.
 */
public class GATAEventBean {

	private int id;
	private int dataType;
	private int action;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
