/*
 * Bean for a top-level response that combines a result string, a Member, a Notice and several
 * string settings, with plain getters and setters. No field is validated or defaulted, so each
 * getter returns null until its setter has been called.
 */
package com.ixvonia.dto;

public class Roots
{
	private String result;
	private String zentaria;
	private Member member;
	private Notice notice;
	private String version;
	private String cdtype;
	private String barcode_reg;
	private String wmvpolicy;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getZentaria() {
		return zentaria;
	}

	public void setZentaria(String zentaria) {
		this.zentaria = zentaria;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public Notice getNotice() {
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCdtype() {
		return cdtype;
	}

	public void setCdtype(String cdtype) {
		this.cdtype = cdtype;
	}

	public String getBarcode_reg() {
		return barcode_reg;
	}

	/**
	 * The parameter name differs from the field, so the assignment reaches the field without
	 * needing this.
	 */
	public void setBarcode_reg(String barcodeReg) {
		barcode_reg = barcodeReg;
	}

	public String getWmvpolicy() {
		return wmvpolicy;
	}

	public void setWmvpolicy(String Wmvpolicy) {
		wmvpolicy = Wmvpolicy;
	}
	
	
}
