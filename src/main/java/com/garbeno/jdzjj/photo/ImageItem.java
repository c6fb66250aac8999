package com.garbeno.jdzjj.photo;

import java.io.Serializable;

/**
 * Serializable, so instances can be placed in an Intent or Bundle.
 */
public class ImageItem implements Serializable {
	public String imagePath;//图片路径
	public String thumbnailPath;//缩略图路径
	public String imageId;//图片id
	public boolean isSelected = false;//是否被选中  默认没有选中
}
