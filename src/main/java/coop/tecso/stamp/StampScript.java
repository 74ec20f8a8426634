/*
 * Holds the JavaScript engine, the drawing context and the output stream for one document. The
 * first eval creates the Stamp bridge, binds it as the global stamp and defines a global include
 * function. Scripts can then call stamp methods and include other files. Results reach the output
 * only on flush or close, and output must be set before either is called.
 */
package coop.tecso.stamp;

import coop.tecso.stamp.core.Context;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class StampScript {
	ScriptEngine engine;
	Context context;
	Stamp stamp;
	OutputStream output;
	
	public StampScript() {
		ScriptEngineManager engineManager = new ScriptEngineManager();
		engine = engineManager.getEngineByName("JavaScript");
		context = new Context();
	}
	
	public void eval( Reader script, String sourceName ) throws Exception {
		// Swaps in the current source name for error messages and puts the old one back once the
		// script finishes.
		String oldName = (String) engine.get(ScriptEngine.FILENAME);
		engine.put(ScriptEngine.FILENAME, sourceName);
		if ( stamp == null ) {
			bindings();
		}
		engine.eval(script);
		engine.put(ScriptEngine.FILENAME, oldName);
	}
	public void eval( String script, String sourceName ) throws Exception {
		eval( new StringReader(script), sourceName );
	}
	
	public void put( String key, Object value ) {
		engine.put(key, value);
	}
	
	public Object get( String key ) {
		return engine.get( key );
	}

	/**
	 * Calls a global function named main, which an earlier script must have defined, with data as
	 * its only argument.
	 */
	public void main( Object data ) throws Exception {
		((Invocable) engine).invokeFunction("main", data);
	}
	
	public void flush() throws Exception {
		if ( output == null ) {
			throw new IllegalArgumentException("output not set. Must call output() before");
		}
		context.setCurrentStream(null);
		context.getDocument().save(output);
	}
	
	public void close() throws Exception {
		flush();
		context.getDocument().close();
	}
	
	public void output( String filename ) throws Exception {
		output( new BufferedOutputStream( new FileOutputStream(filename) ) );
	}
	
	public void output( OutputStream os ) throws Exception {
		output = os;
	}

	private void bindings() throws Exception {
		stamp = new Stamp(this);
		engine.put("stamp", stamp);
		engine.eval("function include(f) {stamp.include(f)}");
	}

}
