/*
 * Image node of a paragraph. It keeps the width and height given at construction, an optional
 * Bitmap with its URL, and a download flag that starts at 0.
 */
package com.quavivex.bookformats;

import android.graphics.Bitmap;

public class ImageElement extends ResElement {
	private Bitmap img;
	private String imgUrl;
	//图片下载标识，默认为0
	private byte downloadState = 0;
	
	//图片宽高
	private int width;
	private int height;
	
	public ImageElement(int width, int height){
		super("image");
		this.width = width;
		this.height = height;
	}
	
	public Bitmap getImg() {
		return img;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}

	public void setImgUrl(String imgUrl){
		this.imgUrl = imgUrl;
	}
	
	public String getImgUrl(){
		return this.imgUrl;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	
	@Override
	public void releaseRes() {
		// Recycle only a live bitmap, then drop the reference so getImg returns null after
		// release.
		if(this.img!=null && !this.img.isRecycled()){
			this.img.recycle();
		}
		this.img = null;
	}

}
