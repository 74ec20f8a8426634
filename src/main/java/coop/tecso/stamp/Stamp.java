/*
 * Turns script calls into drawing commands. Each public method accepts either one JavaScript
 * object with named fields or plain positional arguments, and jsoParams turns both into a string
 * array. A private overload then trims blank values to null, fills in a command object and passes
 * it to addMacroOrExec. That method runs the command at once against the shared StampScript
 * context when currentMacro is null, and adds it to currentMacro otherwise.
 */
package coop.tecso.stamp;

import coop.tecso.stamp.command.BoxCommand;
import coop.tecso.stamp.command.Command;
import coop.tecso.stamp.command.FontCommand;
import coop.tecso.stamp.command.NewpageCommand;
import coop.tecso.stamp.command.StyleCommand;
import coop.tecso.stamp.command.TemplateCommand;

import java.io.BufferedReader;
import java.io.FileReader;

import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

public class Stamp {

	private StampScript ss = null;
	private Command currentMacro = null;
	
	public Stamp(StampScript ss){
		this.ss = ss;
	}
	
	/**
	 * Runs the file through the same engine, so anything it defines stays visible to later
	 * scripts. The filename is used as the source name in script errors.
	 */
	public void include(String filename) throws Exception {
		try (BufferedReader script = new BufferedReader(new FileReader(filename))) {
			ss.eval(script, filename);
		}
	}

	public void box(Scriptable args) throws Exception {
		// The order of the keys sets both the field names read from an object argument and the
		// positions read from plain arguments. For example, box("10","20") gives x "10", y "20"
		// and null for the rest.
		Object[] p = jsoParams(args, "x", "y", "dx", "dy", "w", "h", "text" );
		box( (String) p[0], (String) p[1], (String) p[2], (String) p[3], 
				(String) p[4], (String) p[5], (String) p[6]);
	}
	public void template(Scriptable args) throws Exception {
		Object[] p = jsoParams(args, "id", "file" );
		template( (String) p[0], (String) p[1] );
	}
	public void font(Scriptable args) throws Exception {
		Object[] p = jsoParams(args, "id", "file" );
		font( (String) p[0], (String) p[1] );
	}
	public void newpage(Scriptable args) throws Exception {
		Object[] p = jsoParams(args, "template" );
		newpage( (String) p[0] );
	}
	public void styles(Scriptable args) throws Exception {
		Object[] p = jsoParams(args, "css" );
		styles( (String) p[0] );
	}
	public void flush() throws Exception {
		ss.flush();
	}
	
	private void template(String id, String file) throws Exception {
		TemplateCommand cmd = new TemplateCommand();
		cmd.setId(norml(id));
		cmd.setFile(norml(file));
		addMacroOrExec(cmd);
	}
	private void font(String id, String file) throws Exception {
		FontCommand cmd = new FontCommand();
		cmd.setId(norml(id));
		cmd.setFile(norml(file));
		addMacroOrExec(cmd);
	}
	private void box(String x, String y, String dx, String dy, String w, String h, String text) throws Exception {
		BoxCommand cmd = new BoxCommand();
		cmd.setX(norml(x));
		cmd.setY(norml(y));
		cmd.setDx(norml(dx));
		cmd.setDy(norml(dy));
		cmd.setText(text);
		addMacroOrExec(cmd);
	}
	private void newpage(String template) throws Exception {
		NewpageCommand cmd = new NewpageCommand();
		cmd.setTemplate(norml(template));
		addMacroOrExec(cmd);
	}
	private void styles(String css) throws Exception {
		StyleCommand cmd = new StyleCommand();
		// Declarations split on ";" then on ":". For example "font-size: 12; font: F1" gives two
		// pairs. A trailing ";", with or without spaces after it, adds no entry, because the string
		// is trimmed and split drops trailing empty strings.
		String[] styles = css.trim().split(";");
		for(String s: styles){
			String[] arr = s.split(":");
			// Each declaration needs a colon, or reading arr[1] fails. Text after a second colon
			// is dropped, so "a:b:c" gives the value "b".
			assignStyleAttr(cmd, arr[0], arr[1]);
		}
		addMacroOrExec(cmd);
	}

	private void assignStyleAttr(StyleCommand cmd,
			String attr, String value) {
		attr = attr.trim();
		value = value.trim();
		// Both font and font-family set the font, and any other name is ignored without error.
		if ("font".equals(attr)) {
			cmd.setFont(value);
		} else if ("font-family".equals(attr)) {
			cmd.setFont(value);
		} else if ("font-size".equals(attr)) {
			cmd.setFontSize(value);
		} else if ("font-color".equals(attr)) {
			cmd.setFontColor(value);
		}
	}
	
	private void addMacroOrExec(Command cmd) throws Exception {
		try {
			// The exception is printed and then thrown again, so the calling script still receives
			// it.
			if ( currentMacro == null ) {
				cmd.exec(ss.context);
			} else {
				currentMacro.addChildren(cmd);
			}
		} catch ( Exception e ){
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Null, empty and whitespace-only values become null, and other values are trimmed. So " 12 "
	 * gives "12" and "  " gives null, and commands treat null as not given.
	 */
	private String norml(String p) {
		if ( p == null ) {
			return null;
		}
		if ( p.length() > 0 ) {
			p = p.trim();
		}
		if ( p.length() == 0 ) {
			return null;
		}
		return p;
	}

	private String jsoString(NativeObject jso, String field) {
		// A missing field gives null. A wrapped Java object is unwrapped first, so its own
		// toString is used.
		if ( ! jso.has(field, jso) ) {
			return null;
		}
		Object obj = jso.get(field, jso);
		if ( obj instanceof Wrapper ) {
			obj = ((Wrapper)obj).unwrap();
		}
		return obj.toString();
	}
	 
	private Object[] jsoParams(Scriptable args, String ... keys) {
		Object firstArg = args.get(0, null);
		String[] ret = new String[keys.length];
		
		// An object given as the first argument is read by field name; otherwise arguments are
		// read by position. A position that was not passed stays null, so newpage() gives a null
		// template.
		if ( firstArg instanceof NativeObject ){
			for(int i = 0; i < keys.length; i++) {
				ret[i] = jsoString( (NativeObject)firstArg, keys[i] );
			}
		} else {
			for(int i = 0; i < keys.length; i++) {
				if ( args.has(i, null) ){
					ret[i] = (String) args.get(i, null);
				}
			}
		}
		
		return ret;
	}
	 
}
