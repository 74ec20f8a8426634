/*
 * Data holder for a sample person: id, name, "bithdate", number of children, height, and a family
 * list of further Person objects. Apart from the family list, each value comes only from the
 * constructor or the setters.
 */
package coop.tecso.stamp.test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Person {
	
	private Long id;
	private String name;
	private Date bithdate;
	private Long nchildren;
	private Double height;
	/**
	 * Starts as an empty mutable list, so callers can add to it through getFamily without calling
	 * setFamily first.
	 */
	private List<Person> family = new ArrayList<Person>();
	
	public Person(Long id, String name, Date bithdate, Long nchildren, Double height) {
		super();
		this.id = id;
		this.name = name;
		this.bithdate = bithdate;
		this.nchildren = nchildren;
		this.height = height;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getHeight() {
		return height;
	}

	public void setHeight(Double height) {
		this.height = height;
	}

	public void setFamily(List<Person> family) {
		this.family = family;
	}
	public List<Person> getFamily() {
		return family;
	}

	public Date getBithdate() {
		return bithdate;
	}

	public void setBithdate(Date bithdate) {
		this.bithdate = bithdate;
	}
	
	public Long getNchildren() {
		return nchildren;
	}
	public void setNchildren(Long nchildren) {
		this.nchildren = nchildren;
	}	
}
