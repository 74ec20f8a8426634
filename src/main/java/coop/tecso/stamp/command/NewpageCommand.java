/*
 * Starts a new page and makes it the page and content stream that later commands draw on. Without
 * a template a blank page is added. With one, the named template's pages are appended and the last
 * of them becomes current. If no template matches the name, nothing changes and drawing continues
 * on the previous page.
 */
package coop.tecso.stamp.command;

import coop.tecso.stamp.core.Context;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.util.PDFMergerUtility;

public class NewpageCommand extends Command {
	private static Logger log = Logger.getLogger(NewpageCommand.class);
	private String template;
	
	@Override
	public void exec(Context ctx) throws Exception {
		log.debug("exec: template:" + getTemplate());
		PDDocument currentDoc = ctx.getDocument();

		if ( template != null ) {
			PDFMergerUtility merger = new PDFMergerUtility();
			PDDocument templateDoc = ctx.getTemplate(template);
			if ( templateDoc != null ) {
				merger.appendDocument( currentDoc, templateDoc );
				int pageCount = currentDoc.getNumberOfPages();
				// For example, a two-page document plus a one-page template has three pages, so
				// index 2 is taken.
				PDPage lastPage = (PDPage) currentDoc.getDocumentCatalog().getAllPages().get(pageCount -1);
				ctx.setCurrentPage(lastPage);
				// The stream is opened in append mode, so the template's content stays beneath the
				// new drawing.
				PDPageContentStream contentStream = new PDPageContentStream(currentDoc, lastPage, true, false);
				ctx.setCurrentStream(contentStream);
			}
		} else {
			PDPage blankPage = new PDPage();
			currentDoc.addPage( blankPage );
			ctx.setCurrentPage( blankPage );
			PDPageContentStream	contentStream = new PDPageContentStream(currentDoc, blankPage);
			ctx.setCurrentStream(contentStream);
		}
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

}
