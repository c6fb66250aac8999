/*
 * Holds one album: its name, image count and image items.
 */
package com.garbeno.jdzjj.photo;

import java.util.List;

public class ImageBucket {
	public int count = 0;//图片总数
	public String bucketName;//相册名字
	public List<ImageItem> imageList;
}
