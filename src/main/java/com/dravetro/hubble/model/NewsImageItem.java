/*
 * Holds one news image's description and two links, each starting empty.
 */
package com.dravetro.hubble.model;

public class NewsImageItem {

	public String imgDescr = "";
	public String imgSLink = "";	
	public String imgLLink = "";
	
	
}
