package coop.tecso.stamp.command;

import coop.tecso.stamp.core.Context;

import org.apache.log4j.Logger;

/**
 * Remembers the current font, font size, font colour and position, for a later restore.
 */
public class SaveCommand extends Command {
	private static Logger log = Logger.getLogger(SaveCommand.class);

	@Override
	public void exec(Context ctx) throws Exception {
		log.debug("exec");
		ctx.save();
	}
}
