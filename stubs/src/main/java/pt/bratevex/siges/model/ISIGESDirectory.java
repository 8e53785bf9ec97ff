/*
 * Stand-in for outside code (the SIGES student-records model, not available): ISIGESDirectory,
 * with only the areas the module calls.
 */
package pt.bratevex.siges.model;

/**
 * The areas (service directories) of the student-records model.
 */
public interface ISIGESDirectory {

	IDocumentosServiceDirectory getDocumentos();

	ICSEServiceDirectory getCSE();

	ICSPServiceDirectory getCSP();

	ICXAServiceDirectory getCXA();

	ISIGESServiceDirectory getSIGES();
}
