/*
 * Command-line entry point that builds a PDF from an XML data file. Commands are read one at a
 * time from the stream and each is executed against a single shared Context. When the stream runs
 * out, the last page stream is closed and the context's document is saved. Failures are logged,
 * not rethrown.
 */
package coop.tecso.stamp.core;

import coop.tecso.stamp.command.Command;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * 
 * Engine to generate pdf from commands.
 * 
 */

public class StampApp{

	private final static Logger log = Logger.getLogger(StampApp.class);

	public static void main(String... args) {
		StampApp app = new StampApp();
		try {
			// With any argument count other than two, only the usage line is logged and nothing is
			// processed.
			if (args.length != 2){
				app.usage();
			}else{
				String dataFile = args[0];
				String outputFile = args[1];
				app.process(dataFile, outputFile);
			}
		}catch (Exception e) {
			log.error("Fatal Error!:  ", e);
		}
	}

	private void process(String dataFile, String outputFile) throws IOException {
		PDDocument doc = null;
		try {
			log.info("Processing: " + dataFile);
			CommandStream stream = new XMLCommandStreamImpl(dataFile);
			
			Context context = new Context();
			doc = context.getDocument();
			Command command = null;
			// nextCommand returns null at the end of the stream; commands run in the order their
			// elements close in the file.
			while( (command = stream.nextCommand()) != null){
				log.debug("Processing: " + command.getClass().getSimpleName());
				command.exec(context);
			}
			

			log.info("Saving document: " + outputFile + " ...");
			// Closes the last open page stream, so its content is written before the save.
			context.setCurrentStream(null);
			doc.save(outputFile);
			log.info("Saved!");
			
		}catch (Exception e) {
			log.error("Fatal Error!: ",e);
		}finally{
			// Closes the document after a successful save and also when a command or the save fails.
			if(doc != null){
				doc.close();
			}
		}
	}

	private void usage() {
		log.info("usage: " + this.getClass().getName() + " <data-file> <output-file>");		
	}
}
