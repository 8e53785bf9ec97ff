/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.utils.mail;

/**
 * The body type of a mail.
 */
public enum MailType {
	TEXT, HTML
}
