/*
 * Orders people by last name for sorting, putting null people and empty last names first and
 * treating two such entries as equal.
 */
package com.belsanor.api;

import com.belsanor.models.Person;

import java.util.Comparator;

/*
 * This class compares 2 people through their last names. It's used 
 * with Java's Collections.sort() to sort people by name.
 */

public class MyNameComparable implements Comparator<Person>
{

	@Override
	public int compare(Person o1, Person o2) {
		int nReturn = 0;
		
		if((o1 == null || o1.getLast_name ().equals (""))&&(o2 == null||o2.getLast_name().equals (""))) 
		{
			//Both are empty
			nReturn = 0;
		}
		else if(o1 == null || o1.getLast_name ().equals (""))
		{
			//The first last name is empty
			nReturn = -1;
		}
		else if(o2 == null || o2.getLast_name().equals (""))
		{
			//The second last name is empty
			nReturn = 1;
		}
		else
		{
			// String.compareTo is case-sensitive, so "Zed" sorts before "adams".
			nReturn = o1.getLast_name().compareTo(o2.getLast_name());
		}
		
		return nReturn;
	}

}
