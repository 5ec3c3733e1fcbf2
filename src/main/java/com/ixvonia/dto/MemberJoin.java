/*
 * Plain string holder for member-join form fields, including three agreement values.
 */
package com.ixvonia.dto;

public class MemberJoin {
	public String name;
	public String hp;
	public String email;
	public String jumin1;
	public String jumin2;
	public String agree1;
	public String agree2;
	public String agree3;
}
