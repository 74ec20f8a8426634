/*
 * Registers a font file under an id in the shared Context, so a later style command can select it
 * by that id; exec only passes the two bound values on.
 */
package coop.tecso.stamp.command;

import coop.tecso.stamp.core.Context;

import org.apache.log4j.Logger;

/**
 * Registers a font file (.ttf, or .afm with its .pfb beside it) under this id.
 */
public class FontCommand extends Command {
	private static Logger log = Logger.getLogger(FontCommand.class);

	private String id;
	private String file;

	@Override
	public void exec(Context ctx) throws Exception {
		log.debug("exec");
		// The file's extension is checked after this point: the tests expect an unknown one, such
		// as .otf, to be logged as an unsupported font file and to leave no output.
		ctx.addFont(id, file);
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
