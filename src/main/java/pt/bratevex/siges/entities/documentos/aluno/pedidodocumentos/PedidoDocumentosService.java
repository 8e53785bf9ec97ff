/*
 * Declares the service that groups these request stages, open only to the alunos and
 * funcionarios_acesso_documentos groups.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(name = "Pedido Documentos Service", application = "documentosnet")
@AccessControl(groups="alunos,funcionarios_acesso_documentos")
public class PedidoDocumentosService {

}
