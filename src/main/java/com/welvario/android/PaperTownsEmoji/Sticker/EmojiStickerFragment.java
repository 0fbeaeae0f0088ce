/*
 * Emoji tab of the sticker picker: it reuses StickerFragment's grid and sharing, and swaps in the
 * stored-list key, the bundled list and the logged asset type.
 */
package com.welvario.android.PaperTownsEmoji.Sticker;

import com.welvario.android.PaperTownsEmoji.Utilities.ServiceUtilities;

/**
 * The emoji tab: StickerFragment's grid and share, for the list of data_emoji.json.
 */
public class EmojiStickerFragment extends StickerFragment
{
	/**
	 * Goes through withPage, so the page number lands in the arguments just as it does for
	 * StickerFragment.
	 */
	public static EmojiStickerFragment create(int pageNumber)
	{
		return withPage(new EmojiStickerFragment(), pageNumber);
	}

	@Override
	protected String listKey()
	{
		return ServiceUtilities.EMOJI_STICKERS;
	}

	@Override
	protected String readBundledList()
	{
		return ServiceUtilities.ReadJsonEmoji(getResources(), getActivity().getPackageName(), getActivity().getApplicationContext());
	}

	@Override
	protected String assetType()
	{
		return "emoji";
	}
}
