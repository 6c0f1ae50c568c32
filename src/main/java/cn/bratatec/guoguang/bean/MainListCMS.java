/*
 * Holds one item as fifteen String fields with getters, setters and a toString that prints all of
 * them. Values that look numeric or flag-like, such as hits, catid, addtime, islink and totalnums,
 * are stored as text exactly as supplied. Any counting, sorting or true/false test must therefore
 * parse them at the point of use. Nothing here converts or checks a value. A field left unset
 * stays null.
 */
package cn.bratatec.guoguang.bean;

public class MainListCMS {

	/**
	 * One declaration covers all fifteen fields; the constructor takes them in this same order,
	 * with totalnums last.
	 */
	private String id, 
	model
	, title, 
	description, 
	url,
	thumb, 
	source, 
	islink,
	videourl,
	hits, cv, catid, catname, addtime,totalnums;

	public MainListCMS() {
	}

	/**
	 * Positional and all String typed, so swapping two arguments still compiles but stores each
	 * value under the wrong field; match the declaration order exactly.
	 */
	public MainListCMS(String id, String model, String title,
			String description, String url, String thumb, String source,
			String islink, String videourl, String hits, String cv,
			String catid, String catname, String addtime ,String totalnums) {
		super();
		this.id = id;
		this.model = model;
		this.title = title;
		this.description = description;
		this.url = url;
		this.thumb = thumb;
		this.source = source;
		this.islink = islink;
		this.videourl = videourl;
		this.hits = hits;
		this.cv = cv;
		this.catid = catid;
		this.catname = catname;
		this.addtime = addtime;
		this.totalnums=totalnums;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * The flag is a String, not a boolean, so callers compare its text rather than testing a truth
	 * value.
	 */
	public String getIslink() {
		return islink;
	}

	public void setIslink(String islink) {
		this.islink = islink;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	/**
	 * Returns the raw text; callers wanting a number must parse it and handle null or non-numeric
	 * input themselves.
	 */
	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public String getCv() {
		return cv;
	}

	public void setCv(String cv) {
		this.cv = cv;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	/**
	 * Like hits, totalnums is kept as text and parsed elsewhere if needed.
	 */
	public String getTotalnums() {
		return totalnums;
	}

	public void setTotalnums(String totalnums) {
		this.totalnums = totalnums;
	}

	/**
	 * Prints every field in declaration order, with null for unset ones; it exists for logging and
	 * debugging only.
	 */
	@Override
	public String toString() {
		return "MainListCMS [id=" + id + ", model=" + model + ", title="
				+ title + ", description=" + description + ", url=" + url
				+ ", thumb=" + thumb + ", source=" + source + ", islink="
				+ islink + ", videourl=" + videourl + ", hits=" + hits + ", cv="
				+ cv + ", catid=" + catid + ", catname=" + catname
				+ ", addtime=" + addtime + ", totalnums=" + totalnums
				+ "]";
	}
}
