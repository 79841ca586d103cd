/*
 * Carries one school message: title, content and send date, read and deleted flags as text, IDs
 * for the message and its sender, and type fields. It also has a local selection flag and the
 * timed or conditional fields noted beside them. Accessors read and write fields directly, with no
 * validation or derived values.
 */
package com.zalrino.sunnytask.bean;

public class SchoolMessagesInfo {

	private String Title;
	private String MsgContent;
	private String SendDate;
	private String IsRead;
	private String IsDel;
	private String MessageID;
	private String SendUserID;
	private String MsgType;
	/**
	 * _id is stored apart from MessageID, and setting one leaves the other unchanged.
	 */
	private String _id;
	/**
	 * A plain boolean that starts false. Its accessors follow the boolean bean pattern, so the
	 * property is exposed through isChoose() and setChoose(), not getIsChoose().
	 */
	private boolean isChoose;
	/**
	 * Because isr is an int, a fresh instance reads 0, which the note counts as unread, until
	 * setIsr(1) is called. It is kept apart from the String IsRead, and changing one does not
	 * update the other.
	 */
	private int isr; // 是否已读(0：未读、1：已读)
	private String pt; // 定时发送消息开始时间
	private String cont; // 消息接口达到条件ID
	private String t; // 类型(1：定时发送消息、2：判定条件消息(不需要后台触发，需要前端不断轮询后台判定)、3：通用消息)
	private String tnm; // 鼓励语

	public int getIsr() {
		return isr;
	}

	public void setIsr(int isr) {
		this.isr = isr;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

	public String getMessageID() {
		return MessageID;
	}

	public void setMessageID(String messageID) {
		MessageID = messageID;
	}

	public String getSendUserID() {
		return SendUserID;
	}

	public void setSendUserID(String sendUserID) {
		SendUserID = sendUserID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getMsgType() {
		return MsgType;
	}

	public void setMsgType(String msgType) {
		MsgType = msgType;
	}

	public String getMsgContent() {
		return MsgContent;
	}

	public void setMsgContent(String msgContent) {
		MsgContent = msgContent;
	}

	public String getSendDate() {
		return SendDate;
	}

	public void setSendDate(String sendDate) {
		SendDate = sendDate;
	}

	public String getIsRead() {
		return IsRead;
	}

	public void setIsRead(String isRead) {
		IsRead = isRead;
	}

	public String getIsDel() {
		return IsDel;
	}

	public void setIsDel(String isDel) {
		IsDel = isDel;
	}

	public String getPt() {
		return pt;
	}

	public void setPt(String pt) {
		this.pt = pt;
	}

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getTnm() {
		return tnm;
	}

	public void setTnm(String tnm) {
		this.tnm = tnm;
	}
}
