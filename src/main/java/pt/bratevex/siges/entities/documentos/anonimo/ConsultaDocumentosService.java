/*
 * Declares the empty documentosnet service that the anonymous document consultation stage is
 * registered under.
 */
package pt.bratevex.siges.entities.documentos.anonimo;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition (
	name		= "Consulta Documentos Service",
	application = "documentosnet"
)
public class ConsultaDocumentosService {


	}
