/*
 * Changes the Context's current font, size and colour, which later drawing uses until another
 * style or a restore changes them. Fonts must already be known to the Context, either registered
 * earlier by id or available as built-in names such as roman or mono.
 */
package coop.tecso.stamp.command;

import coop.tecso.stamp.core.Context;

import org.apache.log4j.Logger;

/**
 * Sets the current font (by id), font size and font colour. Each one left out keeps its value.
 */
public class StyleCommand extends Command {
	private static Logger log = Logger.getLogger(StyleCommand.class);

	private String font;
	private String fontSize;
	private String fontColor;

	@Override
	public void exec(Context ctx) throws Exception {
		log.debug("exec");
		// The font lookup runs first, so an unknown id throws before the size or colour is
		// changed.
		if ( font != null ) {
			ctx.setCurrentFont(ctx.getFont(font));
		}
		if ( fontSize != null ) {
			// Integer.parseInt accepts only decimal digits, so a value like "12pt" throws
			// NumberFormatException.
			ctx.setCurrentFontSize(Integer.parseInt(fontSize));
		}
		// Integer.decode also reads hex colours such as "0x000000".
		if ( fontColor != null ) {
			ctx.setCurrentFontColor(Integer.decode(fontColor));
		}
	}

	public String getFont() {
		return font;
	}
	public void setFont(String font) {
		this.font = font;
	}
	public String getFontSize() {
		return fontSize;
	}
	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}
	public String getFontColor() {
		return fontColor;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

}
