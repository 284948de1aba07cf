package com.cytelix.sevenminuteworkout.plistparser;

/**
 * Base type of every element a property list holds.
 */
public abstract class PListObject {
}
