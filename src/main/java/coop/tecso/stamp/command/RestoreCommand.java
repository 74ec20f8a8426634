package coop.tecso.stamp.command;

import coop.tecso.stamp.core.Context;

import org.apache.log4j.Logger;

/**
 * Puts back the font, font size, font colour and position most recently saved.
 */
public class RestoreCommand extends Command {
	private static Logger log = Logger.getLogger(RestoreCommand.class);

	@Override
	public void exec(Context ctx) throws Exception {
		log.debug("exec");
		ctx.restore();
	}
}
