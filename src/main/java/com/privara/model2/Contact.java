/*
 * Holds a person's name, phone, address and email, each with a getter and setter; a second group
 * of title, imageUrl, author and type fields is filled through setters only.
 */
package com.privara.model2;

public class Contact {

	private String name;
	private String phone;
	private String address;
	private String email;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	

	/**
	 * These four fields have no getters in this class and are independent of the contact fields
	 * above.
	 */
	private String title;
	private String imageUrl;
	private String author;
	private String type;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setType(String type) {
		this.type = type;
	}
}
