/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.interfaces;

/**
 * An application: its id, name and class.
 */
public interface IApplication {

	Class<?> getApplicationClass();

	String getID();

	String getName();
}
