/*
 * Declares the "Pedido Requerimentos Service" in the documentosnet application, open only to the
 * alunos, docentes and funcionarios_acesso_documentos groups.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidorequerimentos;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(name = "Pedido Requerimentos Service", application = "documentosnet")
@AccessControl(groups = "alunos,docentes,funcionarios_acesso_documentos")
public class PedidoRequerimentosService {
}
