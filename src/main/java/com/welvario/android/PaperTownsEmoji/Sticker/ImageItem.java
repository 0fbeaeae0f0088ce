package com.welvario.android.PaperTownsEmoji.Sticker;

/**
 * One sticker of a list: its raw resource id, its file name without extension and its stickerID.
 */
public class ImageItem
{
	private int image;
	private String title;
	private String stickerID;

	public ImageItem(int image, String title, String stickerID)
	{
		this.image = image;
		this.title = title;
		this.stickerID = stickerID;
	}

	public int getImage()
	{
		return image;
	}

	public String getTitle()
	{
		return title;
	}

	public String getStickerID()
	{
		return stickerID;
	}
}
