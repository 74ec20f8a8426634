package coop.tecso.stamp.core;

import coop.tecso.stamp.command.Command;

/**
 * 
 * Commands stream interface.
 * Defined to hide mechanism used in the parsing 
 * process.
 * 
 */
public interface CommandStream {

	/**
	 *  Return the next command (children is already loaded) in stream
	 *  or null if stream has finished.
	 *  
	 * 
	 * @return
	 * @throws Exception
	 */
	public Command nextCommand() throws Exception;

}
