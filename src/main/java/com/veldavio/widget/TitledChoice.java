/*
 * Groups an editor type, its label and its EditorConfig as one choice entry.
 */
package com.veldavio.widget;

/**
 * 有标题的选择项
 */
public
final
class TitledChoice {
	EditorType style;
	CharSequence label;
	EditorConfig handler;

	public TitledChoice(final EditorType style, final CharSequence label,
			final EditorConfig handler) {
		this.style = style;
		this.label = label;
		this.handler = handler;
	}
}
