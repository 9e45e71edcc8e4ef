package com.quadatix.android.gatasdkbase.bean;

/**
 * Base of the upload beans: keeps the event and gives back its content.
 */
public class BaseBean {

	protected GATAEventBean eventBean;

	public void initBean(GATAEventBean eventBean) {
		this.eventBean = eventBean;
	}

	// The content as stored, a JSON object string
	public String getjson() {
		return eventBean.getContent();
	}

}
