/*
 * Declares the documentosnet service that groups the request-consultation stage, open to the
 * alunos, docentes, funcionarios and funcionarios_acesso_documentos groups.
 */
package pt.bratevex.siges.entities.documentos.aluno.consultarequerimentos;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(name = "Consulta Requerimentos Service", application = "documentosnet")
@AccessControl(groups = "alunos,docentes,funcionarios,funcionarios_acesso_documentos")
public class ConsultaRequerimentosService {

}
