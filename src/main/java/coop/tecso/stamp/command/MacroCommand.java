/*
 * Collects child commands into a list. When run, it draws nothing and only registers that list
 * with the context under its id, where DoCommand looks it up by the same id.
 */
package coop.tecso.stamp.command;

import coop.tecso.stamp.core.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MacroCommand extends Command {
	private static Logger log = Logger.getLogger(MacroCommand.class);

	private String id;
	private List<Command> commandList = new ArrayList<Command>();

	@Override
	public void exec(Context ctx) throws Exception {
		log.debug("exec");
		ctx.addMacro(id, commandList);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public boolean supportChildren() {
		return true;
	}

	@Override
	public void addChildren(Command command) {
        commandList.add(command);
	}
}
