/*
 * Declares the document signatures service for the documentosnet application, with access
 * restricted to the funcionarios and docentes groups.
 */
package pt.bratevex.siges.entities.documentos.funcionario.assinaturas;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(
	    name = "Assinaturas de Documentos Service",
	    application = "documentosnet")
@AccessControl(
	    groups = "funcionarios,docentes"
)
public class AssinaturasService {

}
