/*
 * Base for commands run against a shared context. By default there are no children, and
 * addChildren throws.
 */
package coop.tecso.stamp.command;

import coop.tecso.stamp.core.Context;

public abstract class Command {

	public abstract void exec( Context ctx ) throws Exception;
	
	public boolean supportChildren() {
		return false;
	}

	public void addChildren(Command cmd) {
		throw new RuntimeException("Method not implemented!");
	}
	
}
