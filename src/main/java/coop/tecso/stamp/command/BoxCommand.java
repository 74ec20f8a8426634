/*
 * Draws one line of text at a position that is either absolute or relative to the last box. The
 * position is written back to the context even when there is no text, so the next box moves from
 * there.
 */
package coop.tecso.stamp.command;

import coop.tecso.stamp.core.Context;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;

public class BoxCommand extends Command {
	private static Logger log = Logger.getLogger(BoxCommand.class);

	private String x;
	private String y;
	private String dx;
	private String dy;
	private String text;

	@Override
	public void exec(Context ctx) throws Exception {
		log.debug("exec");
		PDPageContentStream	contentStream = ctx.getCurrentStream();
		float[] anchorPoint = computeTextPosition(ctx);
		if ( text != null && text.length() > 0 ) {
			// The text uses the context's current font, size and colour, and it needs a current
			// stream, which newpage sets.
			contentStream.beginText();
			contentStream.setFont(ctx.getCurrentFont(), ctx.getCurrentFontSize());
			contentStream.setNonStrokingColor(ctx.getCurrentFontColor());
			float[] realPoint = ctx.translateToPDFCoords(anchorPoint);
			contentStream.moveTextPositionByAmount(realPoint[0], realPoint[1]);
			contentStream.drawString(text);
			contentStream.endText();
		}
	}

	private float[] computeTextPosition(Context ctx) {
		// An absolute x or y replaces the current value, and dx or dy is added after that. With
		// current x 100, dx "5" gives 105, while x "50" with dx "5" gives 55.
		float x = ctx.getCurrentX();
		float y = ctx.getCurrentY();
		if ( this.x != null){
			x = Float.parseFloat(this.x);
		}
		if ( this.dx != null) {
			x += Float.parseFloat(this.dx);
		}
		if ( this.y != null) {
			y = Float.parseFloat(this.y);
		}
		if ( this.dy != null ) {
			y += Float.parseFloat(this.dy);
		}
		ctx.setCurrentX(x);
		ctx.setCurrentY(y);
		return new float[]{x, y}; 	
	}

	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}
	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getDx() {
		return dx;
	}
	public void setDx(String dx) {
		this.dx = dx;
	}
	public String getDy() {
		return dy;
	}
	public void setDy(String dy) {
		this.dy = dy;
	}
	
}
