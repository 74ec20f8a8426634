/*
 * Test runner that evaluates a script file with StampScript, calls the script's main with a sample
 * Person, and then closes it. It needs at least two arguments, the script and the output path, and
 * otherwise prints usage and exits with status 1.
 */
package coop.tecso.stamp.test;

import coop.tecso.stamp.StampScript;

import java.io.FileReader;
import java.io.Reader;
import java.util.Date;

public class StampJs {

	public static void main(String... args) throws Exception
	{
		StampJs app = new StampJs();
		
		if(args.length < 2) {
			app.usage(args);
			System.exit(1);
		}
		
		app.start(args[0], args[1]);
	}
	
	private void usage(String[] args) {
		System.out.printf("usage: %s <js-script> <output-file>\n", this.getClass().getCanonicalName());
	}

	private void start(String scriptname, String out) throws Exception {
		StampScript ss = new StampScript();
		try (Reader script = new FileReader(scriptname)) {
			// The output target is set before the script is evaluated; the file reader is closed
			// before main runs.
			ss.output(out);
			ss.eval(script, scriptname);
		}
		ss.main(mkPerson());
		ss.close();
	}
		
	private Person mkPerson() {
		// Builds one sample person with two family members, each dated with the current time.
		Person p = new Person(1L, "Marco Rivas", new Date(), 1L, 1.74D);
		
		p.getFamily().add(new Person(2L, "Elena Sosa", new Date(), 1L, 1.64D));
		p.getFamily().add(new Person(3L,"Tomas Rivas", new Date(), 0L, 1.2D));
		return p;
	}

}
