/*
 * Adds nothing to BaseBean; its JSON is the kept event's content.
 */
package com.quadatix.android.gatasdkbase.bean;

public class GameStartBean extends BaseBean {}
