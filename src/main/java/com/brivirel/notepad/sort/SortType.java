/*
 * Enumerates two sort orders, one by date and one by name.
 */
package com.brivirel.notepad.sort;

public enum SortType
{
	ST_DATE,
	ST_NAME,
}
