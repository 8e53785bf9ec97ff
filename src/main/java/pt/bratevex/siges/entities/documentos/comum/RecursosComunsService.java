/*
 * Declares an empty service definition for the documentosnet application.
 */
package pt.bratevex.siges.entities.documentos.comum;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(
	    name = "Recursos Comuns Service",
	    application = "documentosnet")

public class RecursosComunsService {

}
