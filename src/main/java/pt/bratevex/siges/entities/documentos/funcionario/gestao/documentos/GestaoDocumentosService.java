/*
 * Declares the documentosnet service for staff document stages, restricted to the three listed
 * groups.
 */
package pt.bratevex.siges.entities.documentos.funcionario.gestao.documentos;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition (
		name		= "Gestão de Documentos Service",
		application = "documentosnet"
)
@AccessControl(groups="execucao_pedidos_documentos,certificacao_documentos,supervisao_documentos")
public class GestaoDocumentosService {


}
