/*
 * Checks both stamping programs end to end. Each run writes its input and output into a fresh
 * temporary folder, and the PDF is read back as one list of words per page. Errors are checked
 * through log messages collected from the root logger, because a failing run writes no file.
 */
package coop.tecso.stamp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import coop.tecso.stamp.core.StampApp;
import coop.tecso.stamp.test.StampJs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.pdfbox.util.TextPosition;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs both programs on files written into a temporary folder and reads the PDF back: each page
 * as its words, each word as "text x,y size font", with y measured from the top of the page.
 */
public class StampTest {

	/**
	 * Absolute system font paths, so these tests need those fonts installed.
	 */
	private static final String TTF = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
	private static final String AFM = "/usr/share/fonts/type1/urw-base35/NimbusSans-Regular.afm";
	private static final String PFB = "/usr/share/fonts/X11/Type1/NimbusSans-Regular.pfb";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final StringBuilder log = new StringBuilder();
	/**
	 * Appends each message and then every throwable in its cause chain as class name plus message.
	 * This lets a test match a nested cause such as ClassNotFoundException.
	 */
	private final AppenderSkeleton appender = new AppenderSkeleton() {
		@Override
		protected void append(LoggingEvent event) {
			log.append(event.getRenderedMessage()).append('\n');
			if ( event.getThrowableInformation() != null ) {
				for ( Throwable t = event.getThrowableInformation().getThrowable(); t != null; t = t.getCause() ) {
					log.append(t).append('\n');
				}
			}
		}
		public boolean requiresLayout() {
			return false;
		}
		public void close() {
		}
	};
	/**
	 * Numbers each run's input and output files, so an earlier output survives and can be copied
	 * as a template.
	 */
	private int runs = 0;

	@Before
	public void listen() {
		// The appender is added per test and removed after it, so one test's messages never reach
		// another test's log.
		Logger.getRootLogger().addAppender(appender);
	}

	@After
	public void stopListening() {
		Logger.getRootLogger().removeAppender(appender);
	}

	@Test
	public void boxesDrawAtAbsoluteAndRelativePositionsOnEachPage() throws Exception {
		// The second box adds dy 20 to y 100, giving 100,120. On page two, a box with only y sets
		// the position and draws nothing, and x 50 plus dx 10 gives 60.
		assertEquals(asList(
				asList("Hello 100,100 15 Helvetica-Bold", "World 100,120 15 Helvetica-Bold"),
				asList("Next 60,300 15 Helvetica-Bold")),
				stampXml("<newpage/><box x='100' y='100' text='Hello'/><box dy='20' text='World'/>"
						+ "<newpage/><box y='300'/><box x='50' dx='10' text='Next'/>"));
	}

	@Test
	public void newpageAppendsTheTemplatesPagesAndDrawsOnTheLast() throws Exception {
		// Builds a two-page PDF to serve as the template.
		stampXml("<newpage/><box x='10' y='10' text='T1'/><newpage/><box x='10' y='10' text='T2'/>");
		String form = copy(lastOutput().getPath(), "form.pdf");
		// Each templated newpage appends both template pages and draws on the last. The second box
		// keeps x 100 from the earlier one.
		assertEquals(asList(
				asList("T1 10,10 15 Helvetica-Bold"),
				asList("T2 10,10 15 Helvetica-Bold", "On 100,100 15 Helvetica-Bold"),
				asList("T1 10,10 15 Helvetica-Bold"),
				asList("T2 10,10 15 Helvetica-Bold", "Again 100,200 15 Helvetica-Bold")),
				stampXml("<template id='form' file='" + form + "'/>"
						+ "<newpage template='form'/><box x='100' y='100' text='On'/>"
						+ "<newpage template='form'/><box y='200' text='Again'/>"));
	}

	@Test
	public void registeredAndBuiltInFontsDrawText() throws Exception {
		// The .pfb is looked for beside the .afm.
		String afm = copy(AFM, "ns.afm");
		copy(PFB, "ns.pfb");
		assertEquals(asList(asList(
				"TrueType 10,20 15 DejaVuSans", "TypeOne 10,40 15 NimbusSans-Regular", "BuiltIn 10,60 15 Courier-Oblique")),
				stampXml("<font id='dv' file='" + TTF + "'/><font id='ns' file='" + afm + "'/><newpage/>"
						+ "<style font='dv'/><box x='10' y='20' text='TrueType'/>"
						+ "<style font='ns'/><box dy='20' text='TypeOne'/>"
						+ "<style font='mono-i'/><box dy='20' text='BuiltIn'/>"));
	}

	@Test
	public void styleSetsWhatItGivesAndKeepsTheRest() throws Exception {
		// The second style gives only a size, so the font and the colour carry over.
		assertEquals(asList(asList("Big 10,50 20 Times-Roman", "Small 10,70 8 Times-Roman")),
				stampXml("<newpage/><style font='roman' fontSize='20' fontColor='0x80'/><box x='10' y='50' text='Big'/>"
						+ "<style fontSize='8'/><box dy='20' text='Small'/>"));
		// 0x80 is the gray level 128 of 255, for both texts.
		PDDocument doc = PDDocument.load(lastOutput());
		try {
			String content = ((PDPage) doc.getDocumentCatalog().getAllPages().get(0)).getContents().getInputStreamAsString();
			assertTrue(content, content.matches("(?s)BT.*0\\.50196\\d* g.*ET\\s*BT.*0\\.50196\\d* g.*ET\\s*"));
		} finally {
			doc.close();
		}
	}

	@Test
	public void macroRecordsItsCommandsAndDoReplaysThem() throws Exception {
		// The macro is only recorded and draws nothing. Each do replays dx 10 and dy 20 from the
		// current position: 100,100 becomes 110,120, then 120,140.
		assertEquals(asList(asList("Top 100,100 15 Helvetica-Bold", "Line 110,120 15 Helvetica-Bold",
				"Line 120,140 15 Helvetica-Bold")),
				stampXml("<macro id='m'><box dx='10' dy='20' text='Line'/></macro>"
						+ "<newpage/><box x='100' y='100' text='Top'/><do macro='m'/><do macro='m'/>"));
	}

	@Test
	public void restorePutsBackTheMostRecentlySavedStyleAndPosition() throws Exception {
		// Saves stack. The first restore pops size 20 at 200,200, so Four lands at 200,220. The
		// second restore brings back size 12 at 100,100, so Five lands at 100,120.
		assertEquals(asList(asList("One 100,100 12 Helvetica-Bold", "Two 200,200 20 Helvetica-Bold",
				"Three 300,300 30 Courier", "Four 200,220 20 Helvetica-Bold", "Five 100,120 12 Helvetica-Bold")),
				stampXml("<newpage/><style fontSize='12'/><box x='100' y='100' text='One'/><save/>"
						+ "<style fontSize='20'/><box x='200' y='200' text='Two'/><save/>"
						+ "<style font='mono' fontSize='30'/><box x='300' y='300' text='Three'/>"
						+ "<restore/><box dy='20' text='Four'/><restore/><box dy='20' text='Five'/>"));
	}

	@Test
	public void stampAppLogsItsUsageForAnotherArgumentCount() throws Exception {
		StampApp.main("only-one");
		assertEquals("usage: coop.tecso.stamp.core.StampApp <data-file> <output-file>\n", log.toString());
	}

	@Test
	public void errorPathsLogTheCauseAndWriteNoFile() throws Exception {
		// Each case must leave no output file and log the given fragment. A restore with nothing
		// saved hits an empty stack.
		String[][] cases = {
				{"<newpage/><style font='nope'/>", "Unknown font: nope"},
				{"<do macro='nope'/>", "Macro with id nope not found!"},
				{"<circle/>", "ClassNotFoundException: coop.tecso.stamp.command.CircleCommand"},
				{"<box colour='red'/>", "NoSuchFieldException: colour"},
				{"<box><newpage/></box>", "class coop.tecso.stamp.command.BoxCommand does not support children"},
				{"<font id='f' file='f.otf'/>", "unknow fontfile extension [.afm] [.ttf] supported.f.otf"},
				{"<newpage/><restore/>", "EmptyStackException"},
		};
		for ( String[] c : cases ) {
			// Cleared per case, so each check sees only its own run's messages.
			log.setLength(0);
			assertNull(c[0], stampXml(c[0]));
			assertTrue(log.toString(), log.toString().contains(c[1]));
		}
	}

	@Test
	public void stampJsRunsTheScriptsMainWithThePersonAndWritesThePdf() throws Exception {
		stampXml("<newpage/><box x='10' y='10' text='Form'/>");
		String form = copy(lastOutput().getPath(), "form.pdf");
		File lib = tmp.newFile("lib.js");
		// The helper script draws through the stamp object and is pulled in by include.
		Files.write(lib.toPath(), "function name(p) { stamp.box([{x: '100', y: '200', text: p.name}]); }".getBytes());
		File script = tmp.newFile("script.js");
		// The stamp functions take arrays. The padded dx ' 5 ' is still expected to move x from
		// 100 to 105. The untemplated newpage keeps y 200.
		Files.write(script.toPath(), ("include('" + lib + "');\n"
				+ "function main(p) {\n"
				+ "  stamp.template([{id: 'form', file: '" + form + "'}]);\n"
				+ "  stamp.font(['dv', '" + TTF + "']);\n"
				+ "  stamp.newpage(['form']);\n"
				+ "  stamp.styles(['font: dv; font-size: 12; font-color: 0; ']);\n"
				+ "  name(p);\n"
				+ "  stamp.newpage([]);\n"
				+ "  stamp.box([{dx: ' 5 ', text: p.family.get(0).name}]);\n"
				+ "}\n").getBytes());
		File pdf = new File(tmp.getRoot(), "js.pdf");
		StampJs.main(script.getPath(), pdf.getPath());
		assertEquals(asList(
				asList("Form 10,10 15 Helvetica-Bold", "Marco Rivas 100,200 12 DejaVuSans"),
				asList("Elena Sosa 105,200 12 DejaVuSans")),
				read(pdf));
	}

	@Test
	public void stampJsPrintsItsUsageAndExitsWithFewerThanTwoArguments() throws Exception {
		// Runs in a child JVM because this path ends the process, and that exit status 1 would
		// otherwise end the test runner.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), StampJs.class.getName(), "only-one")
				.redirectErrorStream(true).start();
		assertEquals("usage: coop.tecso.stamp.test.StampJs <js-script> <output-file>\n",
				new String(p.getInputStream().readAllBytes()));
		assertEquals(1, p.waitFor());
	}

	/** Runs StampApp on the commands inside a root element; null when it wrote no file. */
	private List<List<String>> stampXml(String commands) throws Exception {
		// The counter is bumped before the file is named, so lastOutput points at this run's
		// output.
		runs++;
		File xml = new File(tmp.getRoot(), "in" + runs + ".xml");
		Files.write(xml.toPath(), ("<stamp>" + commands + "</stamp>").getBytes());
		StampApp.main(xml.getPath(), lastOutput().getPath());
		// A missing output marks a failed run, which the error cases rely on.
		return lastOutput().exists() ? read(lastOutput()) : null;
	}

	private File lastOutput() {
		return new File(tmp.getRoot(), "out" + runs + ".pdf");
	}

	private String copy(String from, String name) throws IOException {
		// Files.copy without options throws if the target exists, so each name is used once per
		// test.
		return Files.copy(Paths.get(from), new File(tmp.getRoot(), name).toPath()).toString();
	}

	private static List<List<String>> read(File pdf) throws IOException {
		final List<List<String>> pages = new ArrayList<List<String>>();
		PDDocument doc = PDDocument.load(pdf);
		try {
			new PDFTextStripper() {
				@Override
				protected void writePageStart() {
					// Opens a new list per page, so a page with no text still shows up as an empty
					// list.
					pages.add(new ArrayList<String>());
				}
				@Override
				protected void writeString(String text, List<TextPosition> positions) {
					// Each string is placed by its first glyph. Its y is measured from the page
					// top, and %.0f rounds the coordinates and size to whole numbers.
					TextPosition first = positions.get(0);
					pages.get(pages.size() - 1).add(String.format("%s %.0f,%.0f %.0f %s", text, first.getXDirAdj(),
							first.getYDirAdj(), first.getFontSizeInPt(), first.getFont().getBaseFont()));
				}
			}.getText(doc);
		} finally {
			doc.close();
		}
		return pages;
	}
}
