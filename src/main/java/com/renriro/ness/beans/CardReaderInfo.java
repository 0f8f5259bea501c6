package com.renriro.ness.beans;

/**
 * One access card of the box: attribute 1 normal, 2 security, else admin; status 2 lost, else
 * available.
 */
public class CardReaderInfo {
	private final String cardid;
	private final String name;
	private final byte cardAttribute;
	private final byte status;

	public CardReaderInfo(String cardid, String name, byte cardAttribute, byte status) {
		this.cardid = cardid;
		this.name = name;
		this.cardAttribute = cardAttribute;
		this.status = status;
	}

	public String getCardid() {
		return cardid;
	}

	public String getName() {
		return name;
	}

	public byte getCardAttribute() {
		return cardAttribute;
	}

	public byte getStatus() {
		return status;
	}
}
