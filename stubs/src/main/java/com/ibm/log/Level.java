package com.ibm.log;

/**
 * Stand-in for the trace level of an outside logging library that no registry serves.
 * Only the one level the project's code names.
 */
public class Level
{
	public static final Level DEBUG_MIN = new Level("DEBUG_MIN");

	private final String name;

	private Level(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
