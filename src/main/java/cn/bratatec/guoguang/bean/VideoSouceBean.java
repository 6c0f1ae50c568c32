/*
 * Holds four String values with getters, setters and a toString. It performs no parsing or checks,
 * so unset fields stay null.
 */
package cn.bratatec.guoguang.bean;

public class VideoSouceBean {

	private String valt, vimg, vname ,vurl;
	
public 	VideoSouceBean(){
	}

/**
 * Arguments go in declaration order valt, vimg, vname, vurl; all are Strings, so a swapped pair
 * still compiles.
 */
public VideoSouceBean(String valt, String vimg, String vname, String vurl) {
	super();
	this.valt = valt;
	this.vimg = vimg;
	this.vname = vname;
	this.vurl = vurl;
}

public String getValt() {
	return valt;
}

public void setValt(String valt) {
	this.valt = valt;
}

public String getVimg() {
	return vimg;
}

public void setVimg(String vimg) {
	this.vimg = vimg;
}

public String getVname() {
	return vname;
}

public void setVname(String vname) {
	this.vname = vname;
}

public String getVurl() {
	return vurl;
}

public void setVurl(String vurl) {
	this.vurl = vurl;
}

/**
 * Prints all four fields, with null for any left unset.
 */
@Override
public String toString() {
	return "VideoSouceBean [valt=" + valt + ", vimg=" + vimg + ", vname="
			+ vname + ", vurl=" + vurl + "]";
}

	
	
}
