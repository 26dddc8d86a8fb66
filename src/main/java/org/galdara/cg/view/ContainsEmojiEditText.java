package org.galdara.cg.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that refuses emoji: typed or pasted emoji (surrogate pairs, dingbats and misc
 * symbols) are dropped from the input.
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = null;
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					boolean emoji = Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F;
					if (emoji && sb == null) {
						sb = new StringBuilder(source.subSequence(start, i));
					} else if (!emoji && sb != null) {
						sb.append(c);
					}
				}
				return sb;
			}
		} });
	}
}
