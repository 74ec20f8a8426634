/*
 * Turns an XML file into Command objects, returning one top-level command for each nextCommand
 * call. Each start element becomes a new instance of the class named by getClassname, and each
 * attribute is copied into the same-named field. A stack holds the open elements. When an element
 * ends, its command is attached to its open parent, or returned when the parent is the null root
 * placeholder. When the root element's end pops that placeholder, nextCommand returns null and the
 * stream is done.
 */
package coop.tecso.stamp.core;

import coop.tecso.stamp.command.Command;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Stack;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.log4j.Logger;

/**
 * 
 * Command stream read from an XML file: each element
 * is mapped to a Command class and its attributes to
 * the command's fields.
 * 
 */
@SuppressWarnings("unchecked")
public class XMLCommandStreamImpl implements CommandStream {

	private final static Logger log = Logger.getLogger(XMLCommandStreamImpl.class);
	private final static String COMMAND_PACKAGE = "coop.tecso.stamp.command.";
	private final static String COMMAND_SUFFIX = "Command";
	
	private XMLEventReader xmlEventReader;
	private Stack<Command> commandStack;
	
	
	public XMLCommandStreamImpl(String file) throws IOException, XMLStreamException {
		this(new File(file));
	}
	public XMLCommandStreamImpl(File file) throws IOException, XMLStreamException {
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// DTD processing and external entities are switched off, so the reader does not resolve
		// them while parsing.
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		// The file is read whole and closed at once; the events come from memory.
		InputStream istream;
		try (InputStream fileStream = new FileInputStream(file)) {
			istream = new ByteArrayInputStream(fileStream.readAllBytes());
		}
		this.xmlEventReader = inputFactory.createXMLEventReader(istream);
		
		// Stack configuration...
		this.commandStack = new Stack<Command>();
		this.xmlEventReader.nextTag(); // Move to the root element
		// The null marks top level: a command whose parent is null is handed to the caller instead
		// of being attached.
		this.commandStack.push(null);  // Root Command
	}
	
	
	
	@Override
	public Command nextCommand() throws Exception {
		Command command = null;

		while (this.xmlEventReader.hasNext()) {
			
			XMLEvent event = xmlEventReader.nextEvent();
		
			if (event.isStartDocument()) {
				log.debug("Starting document...");				
			}
			if (event.isStartElement()) {
				StartElement element = event.asStartElement();
				log.debug("Element found: " + element.getName());
				// The command is pushed before its children are read, so they find it with peek
				// when they end.
				this.commandStack.push(parseCommand(element));
			}	
			if (event.isAttribute()) {
				log.debug("Attribute found!");				
			}
			if (event.isCharacters()) {
				log.debug("Characters found!");
				Characters text = event.asCharacters();
				
				if (!text.isWhiteSpace()) {
					log.debug("\tText:" + text.getData());
				}
				if (text.isWhiteSpace()) {
					log.debug("White Space character");
				}				
			}	
			if (event.isEndElement()) {
				log.debug("End Element found!");
				// The popped command is complete at this point, because its children were attached
				// as each of them ended.
				command = this.commandStack.pop();
				
				if (!this.commandStack.empty()) {
					Command parent = this.commandStack.peek();
					if (parent != null) {
						if (parent.supportChildren()) {
							parent.addChildren(command);
							// Nested commands are not returned; the loop goes on until a top-level
							// element ends.
							continue; // keep reading the parent's remaining children
						}else {
							// A command gets children only if supportChildren says so; otherwise
							// the whole stream fails.
							throw new RuntimeException(parent.getClass() + " does not support children");
						}
					}
				}
				return command;
			}					
			if (event.isNamespace()) {
				log.debug("Namespace found!");				
			}
			if (event.isProcessingInstruction()) {
				log.debug("Processing Instruction found!");				
			}
			if (event.isEndDocument()) {
				log.debug("Finishing document ...");			
			}			
		}
		
		return command;
	}
	

	private Command parseCommand(StartElement element) {
		
		try {
			
			// Needs a class with a public no-argument constructor; any failure here or in the
			// attribute loop becomes RuntimeException "Illegal Command".
			Class<?> clazz = Class.forName(this.getClassname(element.getName().toString()));
			Command command = (Command) clazz.newInstance();
			
			// process [Command] attributes
			Iterator<Attribute> attributes = element.getAttributes();
			while(attributes.hasNext()) {
				Attribute attribute = attributes.next();
				if(log.isDebugEnabled()) {
					log.debug("\twith attribute " + 
							attribute.getName() + " = " + 
							attribute.getValue());					
				}

				// getDeclaredField sees only fields declared in this exact class, not inherited
				// ones, and the value is always set as a String.
				Field field = clazz.getDeclaredField(attribute.getName().toString());
				field.setAccessible(true);
				field.set(command, attribute.getValue());
			}			
			
			return command;
		}catch(Exception e) {
			log.error("Cannot create class!", e);
			throw new RuntimeException("Illegal Command: " + element);
		}
	}


	private String getClassname(String elementName) {
		StringBuilder builder = new StringBuilder();
		builder.append(COMMAND_PACKAGE);
		// For element "text" this gives "coop.tecso.stamp.command.TextCommand": the first letter
		// is upper-cased and the suffix appended.
		builder.append(Character.toUpperCase(elementName.charAt(0)));
		builder.append(elementName.substring(1));
		builder.append(COMMAND_SUFFIX);
		return builder.toString();
	}
}
