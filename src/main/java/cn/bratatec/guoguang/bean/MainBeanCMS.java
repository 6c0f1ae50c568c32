/*
 * Bundles the parsed parts of one response into a single mutable object: several typed item lists
 * plus two plain strings. Each list is held by reference exactly as given to the constructor or
 * setter, with no copying or null checks. So a getter returns the same list a caller can still
 * change, and any part never set stays null. Beyond getters, setters and toString the class has no
 * behaviour.
 */
package cn.bratatec.guoguang.bean;

import java.util.ArrayList;

/**
 * @info 首页样式数据解析封装为实体集合
 */
public class MainBeanCMS {

	/**
	 * The menu and menusub fields hold the same element type and differ only in which list a
	 * parser fills.
	 */
	private ArrayList<MainMenuCMS> menu;
	private ArrayList<MainMenuCMS> menusub;

	private ArrayList<MainSlideCMS> slide;

	private ArrayList<MainListCMS> list;

	private ArrayList<MainRecCMS> rec;

	private ArrayList<Ad> appad;

	private ArrayList<MainNoticeCMS> notice;

	/**
	 * Shares MainListCMS with list, so code that renders list items can also take vnotice items.
	 */
	private ArrayList<MainListCMS> vnotice;
	private String version, weather;

	public MainBeanCMS() {

	}

	/**
	 * Takes weather before version, the reverse of their declaration order, so positional callers
	 * must pass them in this order.
	 */
	public MainBeanCMS(ArrayList<MainMenuCMS> menu,
			ArrayList<MainMenuCMS> menusub, ArrayList<MainSlideCMS> slide,
			ArrayList<MainListCMS> list, ArrayList<MainRecCMS> rec,
			ArrayList<Ad> appad, ArrayList<MainNoticeCMS> notice,
			ArrayList<MainListCMS> vnotice, String weather,String version) {
		super();
		this.menu = menu;
		this.menusub = menusub;
		this.slide = slide;
		this.list = list;
		this.rec = rec;
		this.appad = appad;
		this.notice = notice;
		this.vnotice = vnotice;
		this.weather = weather;
		this.version = version;
	}

	public ArrayList<MainMenuCMS> getMenu() {
		return menu;
	}

	public void setMenu(ArrayList<MainMenuCMS> menu) {
		this.menu = menu;
	}

	public ArrayList<MainMenuCMS> getMenusub() {
		return menusub;
	}

	public void setMenusub(ArrayList<MainMenuCMS> menusub) {
		this.menusub = menusub;
	}

	public ArrayList<MainSlideCMS> getSlide() {
		return slide;
	}

	public void setSlide(ArrayList<MainSlideCMS> slide) {
		this.slide = slide;
	}

	public ArrayList<MainListCMS> getList() {
		return list;
	}

	public void setList(ArrayList<MainListCMS> list) {
		this.list = list;
	}

	public ArrayList<MainRecCMS> getRec() {
		return rec;
	}

	public void setRec(ArrayList<MainRecCMS> rec) {
		this.rec = rec;
	}

	public ArrayList<Ad> getAppad() {
		return appad;
	}

	public void setAppad(ArrayList<Ad> appad) {
		this.appad = appad;
	}

	public ArrayList<MainNoticeCMS> getNotice() {
		return notice;
	}

	public void setNotice(ArrayList<MainNoticeCMS> notice) {
		this.notice = notice;
	}

	/**
	 * The accessor pair uses a capital V (getVNotice/setVNotice), unlike the field name vnotice.
	 */
	public ArrayList<MainListCMS> getVNotice() {
		return vnotice;
	}

	public void setVNotice(ArrayList<MainListCMS> vnotice) {
		this.vnotice = vnotice;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	/**
	 * Joins each list through its own toString, so output length grows with item count; null parts
	 * print as "null".
	 */
	@Override
	public String toString() {
		return "MainBeanCMS [menu=" + menu + ", menusub=" + menusub
				+ ", slide=" + slide + ", list=" + list + ", rec=" + rec
				+ ", appad=" + appad + ", notice=" + notice + ", vnotice="
				+ vnotice + ", weather=" + weather + ", version=" + version
				+ "]";
	}

	

}
