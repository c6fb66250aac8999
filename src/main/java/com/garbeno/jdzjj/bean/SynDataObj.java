/*
 * Carries the four lists of the contact book: groups, departments, BmksDao entries and persons.
 * Each list is handed over as a whole through its setter and read back through its getter.
 */
package com.garbeno.jdzjj.bean;

import java.util.ArrayList;

/**
 * The contact book of the login sync, written to the database in one go.
 */
public class SynDataObj {
	/**
	 * Each list stays null until its setter runs, so readers must check for null before iterating.
	 */
	private ArrayList<GroupDao> listGroup;
	private ArrayList<DeptDao> listDept;
	private ArrayList<BmksDao> listBmks;
	private ArrayList<PersonDao> listPerson;

	public ArrayList<GroupDao> getListGroup() {
		return listGroup;
	}

	public void setListGroup(ArrayList<GroupDao> listGroup) {
		this.listGroup = listGroup;
	}

	public ArrayList<DeptDao> getListDept() {
		return listDept;
	}

	public void setListDept(ArrayList<DeptDao> listDept) {
		this.listDept = listDept;
	}

	public ArrayList<BmksDao> getListBmks() {
		return listBmks;
	}

	public void setListBmks(ArrayList<BmksDao> listBmks) {
		this.listBmks = listBmks;
	}

	public ArrayList<PersonDao> getListPerson() {
		return listPerson;
	}

	public void setListPerson(ArrayList<PersonDao> listPerson) {
		this.listPerson = listPerson;
	}
}
