/*
 * Opens a PDF with PDFBox and hands the loaded document to the Context under an id, so later
 * newpage commands can append its pages. The document stays open after exec returns.
 */
package coop.tecso.stamp.command;

import coop.tecso.stamp.core.Context;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Loads a PDF file and registers it as a template under this id, for newpage to append.
 */
public class TemplateCommand extends Command {
	private static Logger log = Logger.getLogger(TemplateCommand.class);

	private String id;
	private String file;

	@Override
	public void exec(Context ctx) throws Exception {
		log.debug("exec");
		// A missing or unreadable file makes load throw, so nothing is registered under the id.
		ctx.addTemplate(id, PDDocument.load(file));
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}

}
