/*
 * Replays the commands stored under a macro id, in order, against the current context, so their
 * position and style changes carry forward. An unknown id throws IllegalArgumentException before
 * any command runs.
 */
package coop.tecso.stamp.command;

import coop.tecso.stamp.core.Context;

import java.util.List;

import org.apache.log4j.Logger;

public class DoCommand extends Command {
	private static Logger log = Logger.getLogger(DoCommand.class);

	private String macro;

	@Override
	public void exec(Context ctx) throws Exception {
		log.debug("exec");
		List<Command> commandList = ctx.getMacro(macro);
		if ( commandList == null ){
			throw new IllegalArgumentException("Macro with id " + macro + " not found!");
		}
		for ( Command command: commandList ) {
			command.exec(ctx);
		}
	}
	public String getMacro() {
		return macro;
	}
	public void setMacro(String macro) {
		this.macro = macro;
	}

}
