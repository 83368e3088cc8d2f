/*
 * Holds one image record with a type, a GPS flag, a photo id, a path and an ischufa marker, filled
 * either through a constructor or through the setters.
 */
package cn.obribex.jsdljyrrs.beans;

public class RecuseImgBean {
	private int imgType;
	private boolean flagGps;
	private String photoId;
	private String path;
	private String ischufa;
	
	public RecuseImgBean() {
	}
	
	
	public RecuseImgBean(int imgType, boolean flagGps, String photoId,
			String path) {
		this.imgType = imgType;
		this.flagGps = flagGps;
		this.photoId = photoId;
		this.path = path;
	}

	/**
	 * The four-argument constructor leaves ischufa null, and the no-argument one also leaves
	 * imgType 0 and flagGps false; only this constructor sets all five fields.
	 */
	public RecuseImgBean(int imgType, boolean flagGps, String photoId,
			String path,String ischufa) {
		this.imgType = imgType;
		this.flagGps = flagGps;
		this.photoId = photoId;
		this.path = path;
		this.ischufa=ischufa;
	}

	public int getImgType() {
		return imgType;
	}

	public void setImgType(int imgType) {
		this.imgType = imgType;
	}

	public boolean isFlagGps() {
		return flagGps;
	}

	public void setFlagGps(boolean flagGps) {
		this.flagGps = flagGps;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}


	public String getIschufa() {
		return ischufa;
	}


	public void setIschufa(String ischufa) {
		this.ischufa = ischufa;
	}
	
}
