/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.controller.security.objects;

/**
 * A group of users, under an optional parent group.
 */
public interface IDIFGroup {

	String getID();

	String getName();

	String getParentGroupID();

	void setParentGroupID(String parentGroupId);
}
