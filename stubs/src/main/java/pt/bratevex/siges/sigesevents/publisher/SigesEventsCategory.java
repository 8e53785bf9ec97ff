/*
 * Stand-in for outside code (the SIGES student-records platform, not available).
 */
package pt.bratevex.siges.sigesevents.publisher;

/**
 * The categories of business events.
 */
public enum SigesEventsCategory {
	DEFERIR_REQUERIMENTO;

	public String getRepositoryRepresentation() {
		return name();
	}
}
