/*
 * Holds the drawing state that commands share during one run: the PDF under construction, the
 * current page and its open content stream, the text font, size, colour and position, and
 * registries of templates, macros and fonts keyed by id. Commands read and change this state
 * through the getters and setters. save and restore push and pop the font and position settings,
 * last in first out. setCurrentStream closes the previous stream before replacing it, so switching
 * streams, or passing null, finishes what was drawn. translateToPDFCoords reads the media box of
 * the current page, so a page must be set before it is called.
 */
package coop.tecso.stamp.core;

import coop.tecso.stamp.command.Command;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType1AfmPfbFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * 
 * Execution context used to shared objects using the 
 * procesing commands. 
 * 
 */
public class Context {

	/**
	 * Created in the constructor; if that throws, the stack trace is printed and this stays null.
	 */
	protected PDDocument doc;
	protected PDPage currentPage;
	/**
	 * Starts null; only setCurrentStream replaces it, and it closes the old stream when it does.
	 */
	protected PDPageContentStream currentStream;
	protected PDFont currentFont;
	protected int currentFontSize;
	/**
	 * Held as a single int and zero at start; only save and restore and its accessors touch it
	 * here.
	 */
	protected int currentFontColor;
	protected float currentX;
	protected float currentY;
	// Font, font size, font colour, x and y, as save left them; the last saved comes back first.
	protected Stack<Object[]> savedStates;
	
	/**
	 * Adding an id that is already present replaces the earlier document; getTemplate returns null
	 * for an unknown id.
	 */
	protected Map<String, PDDocument> templates;
	/**
	 * Same replace-on-duplicate rule as templates; getMacro returns null for an unknown id rather
	 * than throwing.
	 */
	protected Map<String, List<Command>> macros;
	/**
	 * Preloaded by addInternalFonts and extended by addFont, which replaces an existing id;
	 * getFont throws for a missing id.
	 */
	protected Map<String, PDFont> fonts;
	
	public Context() {
		try {
			this.doc = new PDDocument();
		}catch (IOException e) {
			e.printStackTrace();
		}
		this.currentStream = null;
		// The default font is the same object registered as "sans-b", at size 15.
		this.currentFont = PDType1Font.HELVETICA_BOLD;
		this.currentFontSize = 15;
		this.currentFontColor = 0x000000;
		this.currentX = 0f;
		this.currentY = 0f;
		this.savedStates = new Stack<Object[]>();
		this.templates = new HashMap<String, PDDocument>();
		this.macros = new HashMap<String, List<Command>>();
		this.fonts = new HashMap<String, PDFont>();
		
		// Runs last because it fills the fonts map, which must already exist.
		this.addInternalFonts();
	}


	// === Fonts ====

	private void addInternalFonts() {
		// Fourteen built-in Type 1 fonts: roman, sans and mono each with plain, "-b", "-i" and
		// "-bi" variants, plus symbol and zapf.
		this.fonts.put("roman", PDType1Font.TIMES_ROMAN);
		this.fonts.put("roman-b", PDType1Font.TIMES_BOLD);
		this.fonts.put("roman-i", PDType1Font.TIMES_ITALIC );
		this.fonts.put("roman-bi", PDType1Font.TIMES_BOLD_ITALIC);
		this.fonts.put("sans", PDType1Font.HELVETICA);
		this.fonts.put("sans-b", PDType1Font.HELVETICA_BOLD);
		this.fonts.put("sans-i", PDType1Font.HELVETICA_OBLIQUE);
		this.fonts.put("sans-bi", PDType1Font.HELVETICA_BOLD_OBLIQUE);
		this.fonts.put("mono", PDType1Font.COURIER);
		this.fonts.put("mono-b", PDType1Font.COURIER_BOLD);
		this.fonts.put("mono-i", PDType1Font.COURIER_OBLIQUE);
		this.fonts.put("mono-bi", PDType1Font.COURIER_BOLD_OBLIQUE);
		this.fonts.put("symbol", PDType1Font.SYMBOL);
		this.fonts.put("zapf", PDType1Font.ZAPF_DINGBATS);
	}


	// === Document ===
	
	public PDDocument getDocument() {
		return doc;
	}

	public PDPage getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(PDPage currentPage) {
		this.currentPage = currentPage;
	}
	
	// === Page content ===
	
	public PDPageContentStream getCurrentStream() {
		return currentStream;
	}
	/**
	 * Passing null closes the current stream and leaves none open; StampApp does this just before
	 * saving.
	 */
	public void setCurrentStream(PDPageContentStream currentStream) throws IOException {
		// The page that is done gets its stream closed: PDFBox writes what was drawn only then.
		if ( this.currentStream != null ) {
			this.currentStream.close();
		}
		this.currentStream = currentStream;
	}

	// === Font ===
	public PDFont getCurrentFont() {
		return currentFont;
	}

	public void setCurrentFont(PDFont currentFont) {
		this.currentFont = currentFont;
	}
	
	public int getCurrentFontSize() {
		return currentFontSize;
	}

	public void setCurrentFontSize(int currentFontSize) {
		this.currentFontSize = currentFontSize;
	}
	
	public int getCurrentFontColor() {
		return currentFontColor;
	}

	public void setCurrentFontColor(int currentFontColor) {
		this.currentFontColor = currentFontColor;
	}

	public float getCurrentX() {
		return currentX;
	}

	public void setCurrentX(float currentX) {
		this.currentX = currentX;
	}


	public float getCurrentY() {
		return currentY;
	}

	public void setCurrentY(float currentY) {
		this.currentY = currentY;
	}


	// === Saved states ===
	public void save() {
		// The values are boxed into one array, and restore unboxes them by position, so the order
		// here and there must match.
		this.savedStates.push(new Object[]{currentFont, currentFontSize, currentFontColor, currentX, currentY});
	}
	public void restore() {
		// Each restore needs an earlier save; popping an empty stack throws EmptyStackException.
		Object[] state = this.savedStates.pop();
		this.currentFont = (PDFont) state[0];
		this.currentFontSize = (Integer) state[1];
		this.currentFontColor = (Integer) state[2];
		this.currentX = (Float) state[3];
		this.currentY = (Float) state[4];
	}


	// === Templates ===
	public void addTemplate(String id, PDDocument template) {
		this.templates.put(id, template);
	}
	public PDDocument getTemplate(String id) {
		return this.templates.get(id);
	}

	
	// === Macros ===
	public void addMacro(String id, List<Command> commandList) {
		this.macros.put(id, commandList);
	}
	public List<Command> getMacro(String id) {
		return this.macros.get(id);
	}

	
	// === Fonts ===
	public PDFont getFont(String id) {
		// Unknown ids fail at once with IllegalArgumentException instead of passing a null font to
		// the drawing code.
		PDFont pdFont = this.fonts.get(id);
		if(pdFont == null){
			throw new IllegalArgumentException("Unknown font: " + id);
		}
		return pdFont;
	}
	
	
	public void addFont(String id, String fontfile) {
        try {
        	PDFont font;
			// The extension test ignores case, so "Font.TTF" loads as TrueType just like
			// "font.ttf".
			if(fontfile.toLowerCase().endsWith(".ttf")) {
				font = PDTrueTypeFont.loadTTF(this.doc, fontfile);
			}else if (fontfile.toLowerCase().endsWith(".afm")){
				font = new PDType1AfmPfbFont(this.doc, fontfile);
			}else{
				throw new IllegalArgumentException("unknow fontfile extension [.afm] [.ttf] supported." + fontfile);
			}
			// The font is registered only after it loads; a failed load leaves any earlier font
			// under this id in place.
			this.fonts.put(id, font);

		} catch (Exception e) {
			// The unsupported-extension exception above also ends up here and is rewrapped as
			// "Illegal font file", with the original kept as the cause.
			throw new IllegalArgumentException("Illegal font file: " + fontfile, e);
		}
		
	}

	// === Services === 
	
	/**
	 * Translate a point with its origin at the top of the page
	 * to PDF coordinates (origin at the bottom of the page).
	 * 
	 * @param point float[]
	 * @return float[]
	 */
	
	public float[] translateToPDFCoords(float[] point) {
		// For a page 842 units high, the point (50, 100) measured from the top becomes (50, 742).
		float height = this.currentPage.getMediaBox().getHeight();
		
		return new float[]{point[0], height - point[1]};
	}

}
